/*
 * Shows a list of feedback categories in a RecyclerView that the user can pick from. The list
 * holds either the children of a NavNode passed in the arguments under "category" or, when none is
 * given, the top level of a category tree downloaded with Volley. onCreateView builds the views
 * and hands the shared categories list to the adapter. onActivityCreated then fills that list from
 * the arguments or starts fetchCategories, whose callbacks rebuild possibleCategories and call
 * updateVisibility. onStart takes the shared request queue, onStop cancels the requests
 * fetchCategories tagged, and onAttach requires the host activity to implement
 * OnCategorySelectedListener.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.camera.ui.JsonRequest;
import app.adapters.NavNode;
import app.adapters.NodeAdapter;
import e.a.a.a.listeners.ListenerMarker;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.RecyclerViewLinearLayoutManager;
import gov.ny.thruway.nysta.gson_objects.feedback_category_objects.FeedbackCategory;
import gov.ny.thruway.nysta.gson_objects.feedback_category_objects.SubFeedbackCategory1;
import gov.ny.thruway.nysta.gson_objects.feedback_category_objects.SubFeedbackCategory2;
import gov.ny.thruway.nysta.gson_objects.feedback_category_objects.SubFeedbackCategory3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnCategorySelectedListener} interface
 * to handle interaction events.
 */
public class CategoryFragment extends Fragment implements ListenerMarker {
    /**
     * Host activity cast in onAttach; stays null when the attached context is not an Activity.
     */
    public OnCategorySelectedListener listener;

    //Adapter to update the recycler view
    public NodeAdapter categoryAdapter;
    /**
     * List view for the categories; updateVisibility hides it when the adapter has no items.
     */
    public RecyclerView recyclerView;
    //Category model data
    public ArrayList<NavNode> categories;
    //Volley requirements
    public RequestQueue requestQueue;
    //Shown while the categories are loading
    public ProgressBar progressBar;

    /**
     * Shown in place of the list when there are no categories; fetchCategories hides it before
     * each request, so onCreateView must have found it first.
     */
    public TextView emptyView;


    //The List of categories. This is all of the categories in the category tree
    public List<NavNode> possibleCategories;


    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once here, before onCreateView hands it to the adapter; later code
        // only changes its contents, so the adapter always sees the current items.
        categories = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_feedback_categories, container, false);
        if(v != null) {
            this.progressBar = v.findViewById(R.id.progress_bar);
            this.recyclerView = v.findViewById(R.id.list_categories);

            //Setup the layout
            RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this.getContext());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setNestedScrollingEnabled(false);
            // categories must already be non-null here, and it is assigned only in onCreate.
            this.categoryAdapter = new NodeAdapter(this.categories, this);
            this.recyclerView.setAdapter(this.categoryAdapter);

            this.emptyView = v.findViewById(R.id.empty_view);

        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setTitle(this.getString(R.string.twy_feedback));
                actionBar.setSubtitle("Select a Category");
                // A resource ID of 0 restores the theme's default up indicator, replacing any
                // custom icon set by another screen.
                actionBar.setHomeAsUpIndicator(0);
            }
        }
    }

    /**
     * Initialize the request queue
     */
    @Override
    public void onStart() {
        super.onStart();
        VolleyManager manager = VolleyManager.getInstance(this.getContext());
        // Kept for the cancel call in onStop; the queue comes from the shared VolleyManager
        // instance.
        this.requestQueue = manager.getRequestQueue();
    }

    /**
     * Cancel the pending category requests
     */
    @Override
    public void onStop() {
        super.onStop();
        // requestQueue is assigned only in onStart. The tag matches the one set in fetchCategories, so
        // only those requests are cancelled.
        this.requestQueue.cancelAll("feedback_cat_frag_tag");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            // A parcelled node means a category level was already chosen. Its children are shown
            // at once with no download, and the progress bar is hidden because no request will
            // run.
            NavNode node = args.getParcelable("category");
            if(node != null) {
                // Both fields now refer to node's elements: possibleCategories is the same list
                // object, and categories receives its elements through addAll.
                this.possibleCategories = node.children;
                this.categories.addAll(node.children);
                this.progressBar.setVisibility(View.GONE);
                CategoryFragment.updateVisibility(this);
            }else {
                try {
                    // No node was given, so the tree is downloaded. Exceptions thrown while
                    // building or queuing the request are logged here; failures of the request
                    // itself arrive in the error listener instead.
                    this.fetchCategories(this.getContext());
                }catch(Exception ex) {
                    ErrorLogger.getInstance().logException(ex);
                }
            }
        }else {
            try {
                // Same fallback when the fragment has no arguments at all.
                this.fetchCategories(this.getContext());
            }catch(Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) {
            Activity activity = (Activity)context;

            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            try {
                // The cast fails at attach time with a message naming the activity, rather than
                // later when a category is selected.
                this.listener = (OnCategorySelectedListener)activity;
            }catch(ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
            }
        }
    }


    /**
     * Downloads the feedback category tree and shows its top level categories.
     */
    public final void fetchCategories(Context context) {
        String categoryURL = "https://feedback.example/irps/api/dta/feedbackora";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");

        // Hides any earlier empty message while the new request runs; this needs emptyView from
        // onCreateView.
        this.emptyView.setVisibility(View.GONE);
        JsonRequest<FeedbackCategory[]> request = new JsonRequest<>(categoryURL, FeedbackCategory[].class, headers, new Response.Listener<FeedbackCategory[]>() {
            @Override
            public void onResponse(FeedbackCategory[] response) {
                // The null check covers a response that arrives when progressBar was never set.
                if(CategoryFragment.this.progressBar != null) {
                    CategoryFragment.this.progressBar.setVisibility(View.GONE);
                }

                // An existing list is cleared so that a repeated response replaces the tree
                // instead of appending a second copy.
                if(CategoryFragment.this.possibleCategories == null) {
                    CategoryFragment.this.possibleCategories = new ArrayList<>();
                }else {
                    CategoryFragment.this.possibleCategories.clear();
                }

                // Builds a four-level NavNode tree from the nested response. Each node gets its
                // parent's ID and text, its own ID and text, its depth from 0 to 3, and its child
                // list. Top nodes use -1 and null as their parent, and depth-3 nodes have null
                // children. Example: one category with two first-level subcategories, each holding
                // one second-level entry with no third-level entries, yields one depth-0 node, two
                // depth-1 nodes and two depth-2 nodes whose child lists are empty rather than
                // null.
                for(FeedbackCategory category : response) {
                    int level0GroupID = category.getFeedbackID1();
                    String level0GroupText = category.getFeedbackName1();
                    ArrayList<NavNode> level1Categories = new ArrayList<>();

                    for(SubFeedbackCategory1 subFeedback1 : category.getSubFeedback1()) {
                        int level1GroupID = subFeedback1.getSubFeedbackID1();
                        String level1GroupText = subFeedback1.getSubFeedbackName1();
                        ArrayList<NavNode> level2Categories = new ArrayList<>();

                        for(SubFeedbackCategory2 subFeedback2 : subFeedback1.getSubFeedback2()) {
                            int level2GroupID = subFeedback2.getSubFeedbackID2();
                            String level2GroupText = subFeedback2.getSubFeedbackName2();
                            ArrayList<NavNode> level3Categories = new ArrayList<>();

                            for(SubFeedbackCategory3 subFeedback3 : subFeedback2.getSubFeedback3()) {
                                int level3GroupID = subFeedback3.getSubFeedbackID3();
                                String level3GroupText = subFeedback3.getSubFeedbackName3();

                                NavNode cat3 = new NavNode(level2GroupID, level2GroupText, level3GroupID, level3GroupText, 3, null);
                                level3Categories.add(cat3);
                            }

                            NavNode cat2 = new NavNode(level1GroupID, level1GroupText, level2GroupID, level2GroupText, 2, level3Categories);
                            level2Categories.add(cat2);
                        }

                        NavNode cat1 = new NavNode(level0GroupID, level0GroupText, level1GroupID, level1GroupText, 1, level2Categories);
                        level1Categories.add(cat1);
                    }

                    NavNode topCategory = new NavNode(-1, null, level0GroupID, level0GroupText, 0, level1Categories);
                    CategoryFragment.this.possibleCategories.add(topCategory);
                }

                // The visible list is filled only when it is empty, so items already shown are not
                // duplicated; every node added above is depth 0, so all of them pass the level
                // filter.
                if(CategoryFragment.this.categories.size() == 0) {
                    if(CategoryFragment.this.possibleCategories != null) {
                        for (NavNode node : CategoryFragment.this.possibleCategories) {
                            if (node.level == 0) {
                                CategoryFragment.this.categories.add(node);
                            }
                        }
                    }
                }

                // Refreshes the adapter and switches between the list and the empty view.
                CategoryFragment.updateVisibility(CategoryFragment.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(CategoryFragment.this.progressBar != null) {
                    CategoryFragment.this.progressBar.setVisibility(View.GONE);
                }

                // The failure is logged as non-fatal, and the screen stays usable.
                String errMessage = error.getMessage();
                ErrorLogger.getInstance().logNonFatal("FeedbackCatFrag", errMessage);

                //Make the recycler view empty
                CategoryFragment.this.categories.clear();

                // With the list cleared, updateVisibility shows the empty view.
                CategoryFragment.updateVisibility(CategoryFragment.this);
            }
        });
        // Volley policy: a 10000 ms timeout and one retry, with a backoff multiplier of 1.0 so the
        // retry also waits 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // This tag must match the one onStop cancels by.
        request.setTag("feedback_cat_frag_tag");
        // The queue comes from VolleyManager directly, not from requestQueue, so this works even
        // before onStart has run.
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * When getItemCount() on the adapter returns 0, the empty view replaces the list. Otherwise the list is
     * shown.
     */
    public static void updateVisibility(CategoryFragment fragment) {

        // The adapter is notified first so that getItemCount reflects the current categories list;
        // this needs categoryAdapter, emptyView and recyclerView from onCreateView.
        fragment.categoryAdapter.notifyDataSetChanged();

        if(fragment.categoryAdapter.getItemCount() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.recyclerView.setVisibility(View.GONE);
        }else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCategorySelectedListener {
        /**
         * Called with the chosen node; this fragment only stores the listener and passes itself to
         * the adapter.
         */
        void onCategorySelected(NavNode node);
    }
}
