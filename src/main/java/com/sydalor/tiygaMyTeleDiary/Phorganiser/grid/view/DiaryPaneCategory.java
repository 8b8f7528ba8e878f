/*
 * Builds the horizontally scrolling header row of category cells from the GridModel's category
 * list. Each cell holds either one subcell per subcategory or, when collapsed with other than one
 * subcategory, a single summary subcell, and its label is sized to the total subcell width. The
 * pane registers as a model listener and rebuilds at construction, on categoriesChanged and once
 * after its first layout pass. Clicks toggle a category's expanded flag and notify the model, and
 * scroll changes are broadcast to registered HorizScrollListeners so other views can follow the
 * same x offset.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridConfig;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridCategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects.GridSubcategory;
import com.sydalor.tiygaMyTeleDiary.R;

import java.util.List;
import java.util.Vector;

/**
 * Represents the categories on the grid, including any subcategories.
 * If a category has subcategories, then the subcategories will be drawn
 * upon clicking on it
 */
public class DiaryPaneCategory extends HorizontalScrollView implements GridModel.GridModelListener {

        /**
         * Receives this pane's new scroll position each time it changes; CustomHorizScrollView
         * uses it to mirror the x offset.
         */
        public interface HorizScrollListener {
            public void scrollChanged(int x, int y);
        }

        /**
         * Layout object
         */
        private LinearLayout  mContentFrame;


        /**
         * Reference to grid model, which is the main control class
         */
        protected GridModel mGridModel = null;

        /**
         * Dynamically inflate the layout for each cell
         */
        private LayoutInflater mInflater;

        /**
         * Registered scroll listeners; adding one already present is skipped, so each is called at
         * most once per scroll.
         */
        private Vector<HorizScrollListener> mScrollList = new Vector<HorizScrollListener>();

        public void addHorizScrollListener(HorizScrollListener listener) {
            if (!mScrollList.contains(listener)) {
                mScrollList.add(listener);
            }
        }

        public void removeHorizScrollListener(HorizScrollListener listener) {
            mScrollList.remove(listener);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            Log.d("scroll", "from " + l + " " + t);
            for (HorizScrollListener listener: mScrollList) {
                // Passes the new left and top offsets unchanged; each listener decides which axis
                // it uses.
                listener.scrollChanged(l , t);
            }
        }


        /**
         * Constructor for programmatically creating the category pane
         */
        public DiaryPaneCategory(Context context, GridModel gridModel) {
            super(context);

                mGridModel = gridModel;
                commonInit(context);
        }

        /**
         * Initialization to perform regardless of constructor used
         */
        private void commonInit(Context context) {
                // Registered before the content frame exists; createTimeStrips checks the frame
                // for null, so a rebuild requested before this point does nothing.
                mGridModel.addListener(this);

                // content frame holds the category cells, this is the thing that you scroll horizontally
                mContentFrame = new LinearLayout(context);
                // Horizontal, so category cells line up left to right inside the scroll view.
                mContentFrame.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                addView(mContentFrame, params);

                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                createTimeStrips();

                // A second build after the first layout pass; the listener removes itself so this
                // happens once.
                getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        }

        @Override
        public void dataPageLoaded() {
        }

        @Override
        public void categoriesChanged() {
                createTimeStrips();
        }

        @Override
        public void setStartIndex(int startIndex) {
        }

        /**
         * Rebuilds the category cells, with their subcategory cells, from the grid model
         */
        public void createTimeStrips() {
                if(mContentFrame != null){
                        // Clears the old cells so each rebuild starts empty; xpos sums subcell
                        // widths for the current category only.
                        mContentFrame.removeAllViews();
                        int xpos = 0;

                        List<GridCategory> categories = mGridModel.getCategories();

                        for(int i=0; i < categories.size(); i++){
                                GridCategory category = categories.get(i);
                        
                                // Inflated with no parent, so root layout attributes in the layout
                                // file are not applied; the frame gives the cell default
                                // parameters when it is added.
                                View cell = mInflater.inflate(R.layout.grid_category_cell, null);
                                cell.setBackgroundColor(category.getColor());
                                cell.findViewById(R.id.grid_cell_divider_right).setBackgroundColor(mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_CAT_DIVIDER));
                        
                                ViewGroup subframe = (ViewGroup)cell.findViewById(R.id.grid_category_subframe);
                                
                                // A collapsed category shows one summary subcell, but exactly one
                                // subcategory is always shown as itself. With subcellWidthPx 80,
                                // three subcategories collapsed give one cell and width 80,
                                // expanded give three cells and width 240; a collapsed category
                                // with none still gets an 80 px empty summary cell.
                                if(!category.isExpanded() && category.getSubcatCount() != 1){
                                        ViewGroup subCell = createSubCell(null, category.getSubcatCount()); 
                                        // The summary is the only subcell, so its right divider is
                                        // hidden like a last subcell's.
                                        subCell.findViewById(R.id.grid_cell_divider_right).setVisibility(View.GONE);
                                        subCell.setBackgroundColor(category.getColor());
                                        subframe.addView(subCell);
                                        xpos += mGridModel.config().subcellWidthPx();

                                }else{
                                        // An expanded category with no subcategories adds no
                                        // subcells and leaves xpos at 0, so its label gets zero
                                        // width.
                                        int totsubcats = category.getSubcatCount();
                                        if(totsubcats > 0) {
                                                for(int j=0; j<totsubcats; j++){
                                                        GridSubcategory subcat = category.getSubcat(j);
                                                        ViewGroup subCell = createSubCell(subcat, totsubcats); 
                                                        // Hides the divider after the last subcell; the
                                                        // category cell's own right divider separates it
                                                        // from the next category.
                                                        if(j == (totsubcats-1))subCell.findViewById(R.id.grid_cell_divider_right).setVisibility(View.GONE);
                                                        subCell.setBackgroundColor(subcat.getColor());
                                                        subframe.addView(subCell);
                                                        xpos += mGridModel.config().subcellWidthPx();
                                                }
                                        }
                                }

                                cell.setOnClickListener(mExpandCategoryListener);
                                // The tag lets the shared click listener find this category object
                                // from the model's list and toggle it in place.
                                cell.setTag(category);
                                mContentFrame.addView(cell);

                                TextView textview = (TextView) cell.findViewById(R.id.cat_label);
                                if (textview != null) {
                                        textview.setText(category.title());
                                        textview.setTextColor(mGridModel.config().getColour(GridConfig.COLOUR_CATEGORY_CELL_TEXT));
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textview.getLayoutParams();
                                        // Setting the label to the summed subcell width makes the
                                        // title span exactly its subcells; params is the label's
                                        // own LayoutParams, changed in place.
                                        textview.setMaxWidth(xpos);
                                        params.width = xpos;
                                }

                                xpos = 0;  // renew for next cell
                        }

                }
        }

        /**
         * Creates a view for displaying the subcategories
         */
        private ViewGroup createSubCell(GridSubcategory subcat, int totalsubcats) {
                int width = mGridModel.config().subcellWidthPx();

                ViewGroup cell = (ViewGroup)mInflater.inflate(R.layout.grid_subcategory_cell, null);
                TextView catLabel = (TextView) cell.findViewById(R.id.cat_label);
                ImageView catIcon = (ImageView) cell.findViewById(R.id.cat_expandable);
                // The expand icon starts hidden and is shown only on a summary cell covering more
                // than one subcategory.
                catIcon.setVisibility(View.GONE);
                if(subcat != null) {
                        catLabel.setText(subcat.title());
                        catLabel.setTextColor(mGridModel.config().getColour(GridConfig.COLOUR_CATEGORY_CELL_TEXT));

                        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)catLabel.getLayoutParams();
                        lparams.width = width;
                }else{
                        // With zero subcategories both icon and label end up hidden, leaving an
                        // empty colored cell.
                        if(totalsubcats > 1) {
                                catIcon.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)catIcon.getLayoutParams();
                                lparams.width = width;
                        }
                        catLabel.setVisibility(View.GONE);
                }

                cell.setVisibility(View.VISIBLE);
                // Every divider is colored here; the caller hides the last one in each category.
                cell.findViewById(R.id.grid_cell_divider_right).setBackgroundColor(mGridModel.config().getColour(GridConfig.COLOUR_GRID_CELL_CAT_DIVIDER));

                return cell;
        }

        /**
         * Expand/collapse categories on click
         */
        private android.view.View.OnClickListener mExpandCategoryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Clicks are ignored unless the grid config allows collapsing.
                        if(mGridModel.config().allowCategoryCollapse()) {
                                GridCategory category = (GridCategory)v.getTag();
                                // Flips the flag on the model's own category object, then tells
                                // the model; this pane does not rebuild itself here.
                                category.setIsExpanded(!category.isExpanded());
                                mGridModel.categoryExpansionChange();
                        }
                }
        };

        /**
         * Rebuild the cells once after the first layout pass
         */
        ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
                public void onGlobalLayout() {
                        // Removed before rebuilding; otherwise it would run after every layout
                        // pass, including the one the rebuild itself causes.
                        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                        createTimeStrips();
                }
        };

}
