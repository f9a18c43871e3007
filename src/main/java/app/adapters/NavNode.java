package app.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A parcelable node of the navigation tree together with its child nodes.
 */
public class NavNode implements Parcelable {
    public int sortOrder;
    public String title;
    public int routeNumber;
    public String description;
    public int level;
    public List<NavNode> children;

    public NavNode() {}

    /**
     * Searches the child nodes, recursively, by route number
     * @param routeNum - input route number
     * @return
     *  NavNode - found node instance
     *  null - if nothing found
     */
    public NavNode findNode(int routeNum) {
        // Depth-first search over descendants only; this node's own routeNumber is never compared.
        // A leaf (children null) has no descendants to search. The first match in list order wins.
        if (children == null) return null;
        NavNode found = null;
        for (NavNode node : children) {
            if (node.routeNumber == routeNum) {
                found = node;
                break;
            }
            // A child is compared before its subtree is searched, and its subtree is searched
            // before the next sibling.
            found = node.findNode(routeNum);
            if (found != null) {
                break;
            }
        }
        return found;
    }

    // Parcelling part
    public NavNode(int _sortOrder, String _title, int _routeNumber, String _description, int _level, List<NavNode> _children) {
        sortOrder = _sortOrder;
        title = _title;
        routeNumber = _routeNumber;
        description = _description;
        level = _level;
        children = _children;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order the Parcel constructor reads them, because
        // reading is positional.
        dest.writeInt(sortOrder);
        dest.writeString(title);
        dest.writeInt(routeNumber);
        dest.writeString(description);
        dest.writeInt(level);
        // Writes each child with its own writeToParcel, so the whole subtree is serialized. A null
        // list comes back as null.
        dest.writeTypedList(children);
    }

    public NavNode(Parcel in) {
        sortOrder = in.readInt();
        title = in.readString();
        routeNumber = in.readInt();
        description = in.readString();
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
