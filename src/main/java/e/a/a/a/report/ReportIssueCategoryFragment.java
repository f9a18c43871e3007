/*
 * Shows the categories a user can pick from when reporting an issue, as a RecyclerView of section
 * headers and category rows with sticky headers. onCreate makes the shared row list and
 * onCreateView builds the adapter over it. onActivityCreated then fills that list in one of two
 * ways: straight from a NavNode passed in the arguments under "category", or through a Volley
 * request whose JSON reply becomes a NavNode tree up to five levels deep. Both paths end in
 * updateViewState, which switches between the list and the empty view, and onStop cancels any
 * tagged request still pending.
 */
package e.a.a.a.report;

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
import app.adapters.SectionedListAdapter;
import app.sections.ItemClickListener;
import app.sections.ListRow;
import app.sections.SectionRow;
import app.sections.CategoryItem;
import app.sections.StickyHeaderDecoration;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.RecyclerViewLinearLayoutManager;
import gov.ny.thruway.nysta.gson_objects.issue_category_objects.ReportIssueCategory;
import gov.ny.thruway.nysta.gson_objects.issue_category_objects.SubReportIssueCategory1;
import gov.ny.thruway.nysta.gson_objects.issue_category_objects.SubReportIssueCategory2;
import gov.ny.thruway.nysta.gson_objects.issue_category_objects.SubReportIssueCategory3;
import gov.ny.thruway.nysta.gson_objects.issue_category_objects.SubReportIssueCategory4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <code>Fragment</code> for retrieving report issue categories and displaying them
 * in a list the user selects from to report an issue.<br>
 */
public class ReportIssueCategoryFragment extends Fragment
{

    /**
     * <code>List</code> of report issue categories
     */
    public List<NavNode> categories;

    /**
     * <code>OnCategorySelectedListener</code> for handling selection of report category
     */
    public OnCategorySelectedListener listener;

    /**
     * <code>ProgressBar</code>to show while retrieving reportable categories and displaying them
     */
    public ProgressBar progressBar;

    /**
     * <code>RequestQueue</code> containing request for report categories retrieval
     */
    public RequestQueue requestQueue;


    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * arrives through getArguments() instead of constructor parameters.
     */
    public ReportIssueCategoryFragment()
    {
        /* Required empty public constructor */
    }

     /**
     * <code>RecyclerView</code> for containing view of report categories
     */
    public RecyclerView recyclerView;

    /**
     * <code>SectionedListAdapter</code> containing array of report categories content to be inflated
     */
    public SectionedListAdapter adapter;

    /**
     * <code>ArrayList</code> of generic <code>ListRow</code> items containing content for reportable categories
     */
    public ArrayList<ListRow> items;

    /**
     * <code>TextView</code> shown when no categories are available
     */
    public TextView emptyView;

    /**
     * Creates the row list before onCreateView hands it to the SectionedListAdapter, and before the response
     * handler appends to it, so neither ever receives null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_report_issue_categories,
                container, false);
        if(view != null)
        {
            progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

            recyclerView = (RecyclerView) view.findViewById(R.id.list_categories);
            final RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // With nested scrolling off, the RecyclerView does not take part in nested scroll
            // handling with its parent.
            recyclerView.setNestedScrollingEnabled(false);
            // The host activity must implement ItemClickListener or this cast throws
            // ClassCastException; it is handed to the adapter as the click handler for rows.
            ItemClickListener itemClickListener = (ItemClickListener) getActivity();
            // The adapter receives the same items list that onActivityCreated and the response
            // handlers later add to, and each of those paths then calls updateViewState so the
            // adapter is notified of the change.
            adapter = new SectionedListAdapter(items, itemClickListener);
            recyclerView.setAdapter(adapter);
            StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
            recyclerView.addItemDecoration(decoration);
            emptyView = (TextView)view.findViewById(R.id.empty_view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The arguments pick the data source: a NavNode under "category" is shown at once with no
        // request, and in every other case the categories are downloaded.
        Bundle args = getArguments();
        if(args != null)
        {
             NavNode node = args.getParcelable("category");
             if(node != null)
             {
                 // The passed node becomes a single section, with its name as the header at
                 // position 0 and each direct child as a row beneath it.
                 categories = node.children;
                 SectionRow sectionRow = new SectionRow(node.name, 0);
                 items.add(sectionRow);
                 // items.size() is read before each add, so it equals the position the new row
                 // takes: with three children the rows get 1, 2 and 3 after the header at 0.
                 for (NavNode child : categories)
                     items.add(new CategoryItem(sectionRow, items.size(), child));
                 // No request runs on this path, so the progress bar is hidden here rather than by
                 // a response handler.
                 progressBar.setVisibility(View.GONE);
                 updateViewState(this);
             }
            else
             {
                 // Exceptions from loadCategories are logged instead of thrown, so the fragment
                 // stays on screen and no response handler runs to hide the progress bar.
                 try
                 {
                     loadCategories(getContext());
                 }
                 catch (Exception e)
                 {
                     ErrorLogger.getInstance().logException(e);
                 }
             }
        }
        else
        {
            // Same download fallback when the fragment was given no arguments at all.
            try
            {
                loadCategories(getContext());
            }
            catch (Exception e)
            {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Only an Activity context is checked; with any other context the listener stays null.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            try
            {
                listener = (OnCategorySelectedListener) activity;
            }
            catch (ClassCastException e)
            {
                // The failed cast is rethrown with a message naming the activity, so the crash
                // states which interface the host lacks.
                throw new ClassCastException(activity.toString() +
                        " must implement OnCategorySelectedListener");
            }
        }
    }

    @Override
    public void onResume()
    {
        // The action bar cast below requires an AppCompatActivity host; title and subtitle are set
        // again on every resume.
        super.onResume();
        // Set up the action bar title and subtitle
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setTitle(getString(R.string.report_an_issue));
            actionBar.setSubtitle("Select a Category");
            // A resource ID of 0 restores the theme's default up indicator, replacing any custom
            // one such as the tinted home icon ReportIssueConfirmFragment sets.
            actionBar.setHomeAsUpIndicator(0);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The queue fetched here is the one onStop uses; onStop reads this field without a null check.
        requestQueue = VolleyManager.getInstance(getContext()).getRequestQueue();
    }

     @Override
    public void onStop()
     {
         super.onStop();
         // Cancels every request tagged in loadCategories, and Volley then delivers no response or
         // error to a cancelled request, so neither handler runs after the fragment has stopped.
         requestQueue.cancelAll("report_issue_cat_frag_tag");
     }


    /**
     * Interface for responding to reportable category selected by user
     */
    public interface OnCategorySelectedListener
    {
        /**
         * Implemented by the host activity, which onAttach requires by casting the context to this
         * interface.
         */
        void onCategorySelected(NavNode selectedNode);
    }

    /**
     * Retrieves report categories with a <code>JsonRequest</code> added to the
     * <code>Volley</code> request queue.
     */
    public final void loadCategories(final Context context)
    {
        // The reply is delivered to onResponse already parsed as ReportIssueCategory[], the class
        // passed to the request below.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // emptyView is dereferenced here, so loadCategories requires onCreateView to have built the view
        // first.
        emptyView.setVisibility(View.GONE);
        JsonRequest jsonRequest = new JsonRequest<>(
                "https://apps.example/irps/api/dta/categoryora",
                ReportIssueCategory[].class,
                headers,
                new Response.Listener<ReportIssueCategory[]>()
                {
                    @Override
                    public void onResponse(ReportIssueCategory[] response)
                    {
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // An existing categories list is emptied and refilled rather than
                        // replaced, so a second response does not leave the first response's nodes
                        // behind.
                        if(categories == null)
                            categories = new ArrayList<>();
                        else
                            categories.clear();
                        // Node levels: 0 for root categories, 1 to 4 for nested sub-categories
                        for(ReportIssueCategory reportIssueCategory : response)
                        {
                            // Each root category is walked depth first: the innermost level is
                            // built before its parent, so every parent NavNode receives a finished
                            // child list.
                            NavNode node;
                            int catNodeId = reportIssueCategory.getCategoryID1();
                            String catNodeName = reportIssueCategory.getCategoryName1();
                            ArrayList<NavNode> subNodes1 = new ArrayList<>();
                            for(SubReportIssueCategory1 subReportIssueCategory1 :
                                    reportIssueCategory.getSubCategory1())
                            {
                                int subNodeId1 = subReportIssueCategory1.getSubCategoryID1();
                                String subNodeName1 = subReportIssueCategory1.getSubCategoryName1();
                                ArrayList<NavNode> subNodes2 = new ArrayList<>();
                                for(SubReportIssueCategory2 subReportIssueCategory2 :
                                        subReportIssueCategory1.getSubCategory2())
                                {
                                    int subNodeId2 = subReportIssueCategory2.getSubCategoryID2();
                                    String subNodeName2 = subReportIssueCategory2.getSubCategoryName2();
                                    ArrayList<NavNode> subNodes3 = new ArrayList<>();
                                    for(SubReportIssueCategory3 subReportIssueCategory3 :
                                            subReportIssueCategory2.getSubCategory3())
                                    {
                                        int subNodeId3 = subReportIssueCategory3.getSubCategoryID3();
                                        String subNodeName3 = subReportIssueCategory3.getSubCategoryName3();
                                        ArrayList<NavNode> subNodes4 = new ArrayList<>();
                                        for(SubReportIssueCategory4 subReportIssueCategory4 :
                                                subReportIssueCategory3.getSubCategory4())
                                        {
                                            // Level 4 nodes get null children; at every level the
                                            // first ID and name passed are those of the enclosing
                                            // category, here the level 3 one.
                                            subNodes4.add(new NavNode(subNodeId3, subNodeName3,
                                                    subReportIssueCategory4.getSubCategoryID4(),
                                                    subReportIssueCategory4.getSubCategoryName4(),
                                                    4, null));
                                        }
                                        subNodes3.add(new NavNode(subNodeId2, subNodeName2, subNodeId3,
                                                subNodeName3, 3, subNodes4));
                                    }
                                    subNodes2.add(new NavNode(subNodeId1, subNodeName1, subNodeId2,
                                            subNodeName2, 2, subNodes3));
                                }
                                subNodes1.add(new NavNode(catNodeId, catNodeName, subNodeId1, subNodeName1,
                                        1, subNodes2));
                            }
                            // A root gets -1 and null where the other levels pass the enclosing
                            // category, together with level 0 and its level 1 nodes as children.
                            node = new NavNode(-1, null, catNodeId,
                                    catNodeName, 0, subNodes1);
                            categories.add(node);
                        }
                        // Rows are built only while items is still empty, so a later response
                        // rebuilds categories but leaves the rows already shown as they were.
                        if(items.size() == 0 && categories != null)
                        {
                            // sectionIndex counts every row added, headers included, so it matches
                            // each row's position: roots A (children a1, a2) and B (child b1) give
                            // A 0, a1 1, a2 2, B 3, b1 4.
                            int sectionIndex = 0;
                            for(NavNode category : categories)
                            {
                                if (category.level == 0)
                                {
                                    SectionRow sectionRow = new SectionRow(category.name, sectionIndex);
                                    items.add(sectionRow);
                                    sectionIndex++;
                                    // Only level 1 children become rows; deeper levels stay inside
                                    // the node given to each CategoryItem.
                                    for (NavNode subcategory : category.children)
                                    {
                                        if (subcategory.level == 1)
                                        {
                                            CategoryItem categoryItem = new CategoryItem(sectionRow,
                                                    sectionIndex, subcategory);
                                            items.add(categoryItem);
                                            sectionIndex++;
                                        }
                                    }
                                }
                            }
                        }
                        // Runs even when the reply is an empty array, in which case no rows are
                        // added and the empty view can appear.
                        updateViewState(ReportIssueCategoryFragment.this);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // progressBar stays unset if onCreateView found no view, hence the check in both
                        // handlers.
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // The failure is logged as non-fatal and the rows given to the adapter are
                        // emptied before the view state is refreshed.
                        ErrorLogger.getInstance().logNonFatal("ReportIssueCatFrag", error.getMessage());
                        items.clear();
                        updateViewState(ReportIssueCategoryFragment.this);
                    }
                });
        // 10 s initial timeout, one retry, backoff multiplier 1.0: Volley grows the timeout by
        // timeout × multiplier, so the retry waits up to 20 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0F));
        // Matches the tag used in onStop.
        jsonRequest.setTag("report_issue_cat_frag_tag");
        // The queue is fetched from VolleyManager again rather than read from the requestQueue
        // field, so this call does not rely on onStart having run.
        VolleyManager.getInstance(context).getRequestQueue().add(jsonRequest);
    }

     /**
     * Updates view's state for empty items and refreshes data for recycler view
     */
    public static void updateViewState(ReportIssueCategoryFragment fragment)
    {
        // Static helper that needs adapter, emptyView and recyclerView from onCreateView. Exactly one of
        // emptyView and recyclerView ends up visible, chosen by whether adapter.getItemCount() returns 0.
        fragment.adapter.notifyDataSetChanged();
        if (fragment.adapter.getItemCount() == 0)
        {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.recyclerView.setVisibility(View.GONE);
        }
        else
        {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
