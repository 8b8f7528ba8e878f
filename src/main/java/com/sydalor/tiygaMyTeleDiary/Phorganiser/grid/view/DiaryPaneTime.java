package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridConfig;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.data.GridModel;
import com.sydalor.tiygaMyTeleDiary.R;

import java.util.ArrayList;

/**
 * One list row per model data entry, each row holding timeLabelsPerCell() stacked labels.
 */
public class DiaryPaneTime extends CustomListView implements GridModel.GridModelListener {

   /**
    * Main control class
    */
   private GridModel mGridModel = null;

   /**
    * Width of a time cell
    */
   int mCellWidth = 10;

   /**
    * Height of a time cell, split between its labels
    */
   int mCellHeight = 10;

   /**
    * The adapter to the list view
    */
   private DiaryTimeAdapter mAdapter;

   /**
    * Constructor for programmatically creating the timepane
    * @param gridModel the model
    */
   public DiaryPaneTime(Context context, GridModel gridModel) {
      super(context);
      mGridModel = gridModel;
      mGridModel.addListener(this);
      mCellWidth = (int) getResources().getDimension(R.dimen.time_cell_width);
      mCellHeight = mGridModel.config().cellHeightPx();

      mAdapter = new DiaryTimeAdapter();
      setAdapter(mAdapter);

      setDividerHeight(0);

      // Jumps to the start row with no alignment offset; setStartIndex applies the configured
      // alignment.
      setSelection(mGridModel.getStartIndex());
   }

   /**
    * Utility function used to create the layout for each cell
    */
   private LinearLayout.LayoutParams labelLayoutParams() {
      // Each label gets an equal share of the cell height, and integer division drops the
      // remainder. For example, 50 px with 4 labels gives 12 px each. A count of 0 throws
      // ArithmeticException.
      LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (mCellHeight / mGridModel.config().timeLabelsPerCell()));
      layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
      return layoutParam;
   }

   /**
    * Notification callback from grid model that we can now prepare our time cells
    */
   @Override
   public void dataPageLoaded() {
      // Re-read before notifying, so rebound rows use the current cell height.
      mCellWidth = (int) getResources().getDimension(R.dimen.time_cell_width);
      mCellHeight = mGridModel.config().cellHeightPx();
      mAdapter.notifyDataSetChanged();
   }
   
   @Override
   public void categoriesChanged() {
      // Nothing to do here
   }

   @Override
   public void setStartIndex(int startIndex) {
      int offsetFromTop = 0;
      // CENTER centres the start row and BOTTOM puts it at the bottom; any other value leaves it at
      // the top. For example, a 600 px view with 60 px cells gives 270 for the middle and 540 for
      // the bottom.
      switch (mGridModel.config().startAlignTimeNow()) {
         case GridConfig.CENTER: // align middle
            int start = mGridModel.cellHeightInPixels();
            offsetFromTop = (getHeight() - start) / 2;
            break;
         case GridConfig.BOTTOM: // align bottom
            offsetFromTop = getHeight() - mGridModel.cellHeightInPixels();
            break;
      }
      // Clamped to 0 when the view is shorter than a cell, or its height is still 0 before layout.
      offsetFromTop = (offsetFromTop < 0) ? 0 : offsetFromTop;
      setSelectionFromTop(startIndex, offsetFromTop);
   }

   /**
    * The adapter for the list view
    */
   private class DiaryTimeAdapter extends BaseAdapter {
      LayoutInflater mInflater = null;

      public DiaryTimeAdapter(){
         mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      @Override
      public int getCount() {
         // With no model the list is empty.
         return (mGridModel != null) ? mGridModel.getDataSetCount() : 0;
      }

      @Override
      public Object getItem(int arg0) {
         // Rows hold no item object; bindView asks the model for the text directly.
         return null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup viewGroup) {
         ViewHolder holder;
         View view = convertView;
         if (convertView == null) {
            // inflate for the first time
            view = mInflater.inflate(R.layout.grid_time_cell, null);
            holder = new ViewHolder();
            // The first label comes from the layout, and the loop adds the rest, giving
            // timeLabelsPerCell() labels per holder.
            holder.timeLabel.add((TextView) view.findViewById(R.id.time_label));
            for (int i = 1; i < mGridModel.config().timeLabelsPerCell() ; i++) {
               TextView label = new TextView(getContext());
               holder.timeLabel.add(label);
               ((LinearLayout) view).addView(label);
            }
            // Colours are applied only at inflation, so recycled rows keep the colours they were
            // created with.
            holder.setTextColor(mGridModel.config().getColour(GridConfig.COLOUR_TIME_CELL_TEXT));
            view.setBackgroundColor(mGridModel.config().getColour(GridConfig.COLOUR_TIME_CELL_BACKGROUND));
            view.setTag(holder);
         } else {
            // get view set as tag
            holder = (ViewHolder) convertView.getTag();
         }

         // apply the label layout to every label in the holder
         holder.setLayoutParams(labelLayoutParams());
         // Layout is reapplied on every bind, so recycled rows pick up a changed cell height.
         // bindView assumes the holder still has timeLabelsPerCell() labels.
         bindView(position, holder);
         return view;
      }
      
      /**
       * Binds a view to a time element, gets the time string from grid and sets the text value
       */
      private void bindView(int position, ViewHolder holder){
         for(int i=0; i< mGridModel.config().timeLabelsPerCell(); i++){
            // position indexes the row and i the label within that row.
            String label = mGridModel.getTimeStringByGlobalIndex(position, i);
            holder.timeLabel.get(i).setText(label);
         }
      }

   }

   /**
    * Holds a cell view
    */
   static class ViewHolder {
      ArrayList<TextView>  timeLabel = new ArrayList <TextView>();
      public ViewHolder() {

      }

      public void setTextColor(int p) {
         for (TextView label: timeLabel) {
            label.setTextColor(p);
         }
      }

      public void setLayoutParams(LinearLayout.LayoutParams p) {
         for (TextView label1: timeLabel) {
            // All labels in a row share one LayoutParams instance, which getView creates fresh on
            // each call.
            label1.setLayoutParams(p);
         }
      }
   }

}
