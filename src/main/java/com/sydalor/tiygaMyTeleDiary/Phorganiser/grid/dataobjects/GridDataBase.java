package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects;

import java.io.Serializable;

/**
 * GridDataBase
 *
 * Base class for category objects passed to the grid
 */
public class GridDataBase implements Serializable {
   /**
    * Subclasses serialise these fields too, so renaming or retyping them affects stored
    * subcategories and categories.
    */
   private static final long serialVersionUID = 765179386686096252L;

   /**
    * The id - user defined
    */
   protected String mId = null;

   /**
    * Display name
    */
   protected String mDescription = null;

   /**
    * Color on grid
    */
   protected int mColor = 0xFFCCCCCC;

   /**
    * The title - user defined
    */
   protected String mTitle = null;

   public String id() {
      return mId;
   }

   public void setId(String id) {
      mId = id;
   }

   public String description() {
      return mDescription;
   }

   public void setDescription(String description) {
      mDescription = description;
   }

   /**
    * Defaults to 0xFFCCCCCC, an opaque grey, until setColor is called.
    */
   public int getColor(){
      return mColor;
   }

   public void setColor(int color){
      mColor = color;
   }

   public String title(){
      return mTitle;
   }

   public void setTitle(String title){
      mTitle = title;
   }
}
