package app.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A parcelable node of the navigation tree together with its child nodes.
 */
public class NavNode implements Parcelable {
    public int parentId;
    public String parentTitle;
    public int id;
    public String name;
    public int level;
    public List<NavNode> children;

    public NavNode() {}

    /**
     * Searches the child nodes, recursively, by node id
     * @param nodeId - input node id
     * @return
     *  NavNode - found node instance
     *  null - if nothing found
     */
    public NavNode findNode(int nodeId) {
        // Depth-first search over descendants only; this node's own id is never compared.
        // A leaf (children null) has no descendants to search. The first match in list order wins.
        if (children == null) return null;
        NavNode found = null;
        for (NavNode node : children) {
            if (node.id == nodeId) {
                found = node;
                break;
            }
            // A child is compared before its subtree is searched, and its subtree is searched
            // before the next sibling.
            found = node.findNode(nodeId);
            if (found != null) {
                break;
            }
        }
        return found;
    }

    // Parcelling part
    public NavNode(int _parentId, String _parentTitle, int _id, String _name, int _level, List<NavNode> _children) {
        parentId = _parentId;
        parentTitle = _parentTitle;
        id = _id;
        name = _name;
        level = _level;
        children = _children;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order the Parcel constructor reads them, because
        // reading is positional.
        dest.writeInt(parentId);
        dest.writeString(parentTitle);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(level);
        // Writes each child with its own writeToParcel, so the whole subtree is serialized. A null
        // list comes back as null.
        dest.writeTypedList(children);
    }

    public NavNode(Parcel in) {
        parentId = in.readInt();
        parentTitle = in.readString();
        id = in.readInt();
        name = in.readString();
        level = in.readInt();
        children = in.createTypedArrayList(NavNode.CREATOR);
    }

    public static final Parcelable.Creator<NavNode> CREATOR
            = new Parcelable.Creator<NavNode>() {
        @Override
        public NavNode createFromParcel(Parcel in) {
            return new NavNode(in);
        }

        @Override
        public NavNode[] newArray(int size) {
            return new NavNode[size];
        }
    };
}
