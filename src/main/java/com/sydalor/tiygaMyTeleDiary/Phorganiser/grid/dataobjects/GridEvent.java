package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * GridEvent
 *
 * Basic event class to be displayed on grid
 */
public class GridEvent implements Serializable {
   private static final long serialVersionUID = 1683889260216874592L;

   /**
    * The id
    */
   protected String mId = null;

   /**
    * When the event starts
    */
   protected Date mStart = null;

   /**
    * When the event ends
    */
   protected Date mEnd = null;

   /**
    * The id of the category associated with this event
    */
   protected String mCategoryId = null;

   /**
    * The category associated with this event
    */
   protected GridDataBase mCategory = null;

   /**
    * If this event is unconfirmed
    */
   protected boolean mUnconfirmed = false;

   /**
    * Notes associated with this event
    */
   protected String mNote = null;

   public GridEvent(){
   }

   /**
    * Copies the dates, so expandToInclude never alters the caller's objects. The category must be
    * non-null because its id is read at once.
    */
   public GridEvent(Date start, Date end, GridDataBase category){
      mStart = new Date(start.getTime());
      mEnd = new Date(end.getTime());
      mCategory = category;
      mCategoryId = mCategory.id();
   }

   /**
    * Keeps the caller's Date objects, so expandToInclude changes them in place for the caller too.
    * The category stays null, which makes equals return false.
    */
   public GridEvent(Date start, Date end, String categoryId){
      mStart = start;
      mEnd = end;
      mCategoryId = categoryId;
   }

   /**
    * Gets the start date
    */
   public Date getStartDate() {
      // Returns the internal Date rather than a copy, so holders see any later expansion.
      return mStart;
   }

   /**
    * Gets end date
    */
   public Date getEndDate() {
      return mEnd;
   }

   /**
    * Gets category Id
    */
   public String getCatId() {
      return mCategoryId;
   }

   /**
    * Sets the category 
    */
   public void setCategory(GridDataBase cat){
      mCategory = cat;
   }

   /**
    * Gets the category
    */
   public GridDataBase getCategory(){
      return mCategory;
   }

   /**
    * Sets the ID
    */
   public void setId(String id){
      mId = id;
   }

   /**
    * Gets the ID
    */
   public String getId(){
      return mId;
   }

   /**
    * Sets the associated notes
    */
   public void setNote(String note) {
      mNote = note;
   }

   /**
    * Gets the associated notes 
    */
   public String getNote(){
      return mNote;
   }

   /**
    * Sets this event as unconfirmed 
    */
   public void setUnconfirmed(boolean val){
      mUnconfirmed = val;
   }

   /**
    * @return the unconfirmed flag for this event
    */
   public boolean getIsUnconfirmed(){
      return mUnconfirmed;
   }

   public String toString() {
      return "GridEvent from " + getStartDate() + " to " + getEndDate();
   }

   /**
    * Tests to see if this event is modified to include the given date. Also modifies
    * start or end dates so that it does contain the date
    * This does NOT notify anyone of the change - up to the caller to do this
    *
    * @param date The date to test against
    * @param durationStepTime The increment of time used to modify when the event 
    *                         includes the target date
    *
    * @return Whether the event was actually modified to include the date
    */
   public boolean expandToInclude(Date date, int durationStepTime){
      boolean expanded = false;

      // Mutates the existing start Date rather than replacing it.
      if(date.before(mStart)){
         mStart.setTime(date.getTime());
         expanded = true;
      }
      // The end is exclusive: a date equal to it still extends the event by one step. For example,
      // end 10:00, date 10:00 and step 900000 give an end of 10:15.
      if(date.after(mEnd) || date.equals(mEnd)){
         // The step is added as milliseconds.
         mEnd.setTime(date.getTime() + durationStepTime);
         expanded = true;
      }

      return expanded;
   }

   /**
    * Determines if two events are the same. This does not test the hash values of each
    */
   public boolean equals(GridEvent otherEvent){
      // Two null notes count as matching. One null note and one non-null note do not.
      boolean matchingNotes = false;
      if(getNote() == null && otherEvent.getNote() == null) matchingNotes = true;
      else if(getNote() != null && otherEvent.getNote() != null 
            && getNote().compareTo(otherEvent.getNote()) == 0) matchingNotes = true;

      // This overloads rather than overrides Object.equals, so collections still compare by
      // identity. Both categories must be non-null to match, and a null category id on this event
      // throws.
      return getStartDate().equals(otherEvent.getStartDate()) && getEndDate().equals(otherEvent.getEndDate()) 
         && getCatId().compareTo(otherEvent.getCatId()) == 0 && getCategory() != null && otherEvent.getCategory() != null 
         && getCategory().id().compareTo(otherEvent.getCategory().id()) == 0 && matchingNotes; 
   }
}
