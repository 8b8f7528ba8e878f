package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.dataobjects;

import java.io.Serializable;

/**
 * GridSubcategory
 *
 * Represents a subcategory holder
 */

public class GridSubcategory extends GridDataBase implements Serializable {
   private static final long serialVersionUID = 8497191229144754726L;

   public static final int DEFAULT_VALUE = -1;

   /** 
    * The associated category which this subcat belongs to
    */
   private GridCategory mCategory = null;

   /**
    * Leaves the title and description null.
    */
   public GridSubcategory(){
      super();
   }

   /**
    * The argument becomes this subcategory's own title.
    */
   public GridSubcategory(String categoryTitle){
      super();
      mTitle = categoryTitle;
   }

   public GridSubcategory(String categoryTitle, String aDescription){
      super();
      mTitle = categoryTitle;
      setDescription(aDescription);
   }

   /**
    * Register this subcategory as belonging to the given category
    */
   public void setCategory(GridCategory category){
      // Sets only this side of the link; the category's subcategory list is unchanged.
      mCategory = category;
   }

   /**
    * @return the category
    */
   public GridCategory getCategory(){
      return mCategory;
   }
}
