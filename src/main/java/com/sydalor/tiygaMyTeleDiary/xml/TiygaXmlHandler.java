/*
 * Turns a SAX parse of a server reply into one ResponseBase object. startDocument must run first,
 * since it creates the text buffer that characters fills and the element callbacks clear.
 * startElement picks the response type from recognised tag names and opens a Category or
 * Subcategory. endElement copies the buffered text into whichever item is open, attaches finished
 * subcategories to their category, and adds finished categories to the CategoryResponse.
 * getResponse returns the result after parsing, or null if no recognised response tag appeared.
 */
package com.sydalor.tiygaMyTeleDiary.xml;

import com.sydalor.tiygaMyTeleDiary.common.responses.LoginResponse;
import com.sydalor.tiygaMyTeleDiary.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.data.Category;
import com.sydalor.tiygaMyTeleDiary.data.Subcategory;
import com.sydalor.tiygaMyTeleDiary.response.CategoryResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TiygaXmlHandler extends DefaultHandler
{
    //==========================================================================
    //========================    private member variables ====================
    //==========================================================================
    private StringBuilder   mBuilder;
    /**
     * Replaced by each recognised response tag, so the last one wins; for example, a categorylist
     * start tag after retr_catsResponse replaces the plain ResponseBase with a CategoryResponse.
     */
    private ResponseBase    mResponse = null;
    /**
     * Items under construction; each is null outside its element, and an open subcategory takes
     * priority over its category in endElement.
     */
    private Category        mPartialCategory = null;
    private Subcategory     mPartialSubcat = null;

	//==========================================================================
	//==========================  private constants  ===========================
	//==========================================================================
	private static final String TAG = "TiygaXmlHandler";
	private static final boolean DUMP_XML = false;

	private static final String TAG_LOGIN_RESP = "loginResponse";
	private static final String TAG_CATS_RESP = "retr_catsResponse";
	private static final String TAG_ADD_ACT_RESP = "add_activityResponse";

	private static final String TAG_CAT_LIST = "categorylist";
	
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_SUBCATEGORY = "subcategory";
	
	private static final String TAG_ID = "id";
	private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_GEN_SYM = "s-gensym3";
    

    //==========================================================================
    //============================    public methods    ========================
    //==========================================================================
    public ResponseBase getResponse()
    {
        return mResponse;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // One element's text may arrive in several chunks, so the chunks are appended rather than
        // stored.
        mBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        super.endElement(uri, localName, name);
        // Nothing is recorded, and the buffer is not cleared, until a response tag has been seen.
        if( null != mResponse )
        {
        	if( mResponse instanceof CategoryResponse )
        	{
                // we're handling a category response
                CategoryResponse response = (CategoryResponse)mResponse;
        		if( null != mPartialSubcat )
        		{
        			// While a subcategory is open, id and description tags belong to it, not to
        			// the enclosing category.
        			if( localName.equalsIgnoreCase( TAG_DESCRIPTION ) )
                    {
        				mPartialSubcat.setDescription( mBuilder.toString() );
                    }
                    else if( localName.equalsIgnoreCase( TAG_ID ) )
                    {
                    	mPartialSubcat.setId( mBuilder.toString() );
                    }
                    else if( localName.equalsIgnoreCase( TAG_SUBCATEGORY ))
            		{
        				// Without an open category the subcategory is kept, and later id or
        				// description tags keep updating it.
        				if( null != mPartialCategory )
        				{
        					mPartialCategory.addSubCategory(mPartialSubcat);
        					mPartialSubcat = null;
        				}
            		}
        		}
        		else if( null != mPartialCategory )
        		{
                	if( localName.equalsIgnoreCase( TAG_DESCRIPTION ) )
                	{
        				mPartialCategory.setDescription( mBuilder.toString() );
                    }
                    else if( localName.equalsIgnoreCase( TAG_ID ) )
                    {
        				mPartialCategory.setId( mBuilder.toString() );
                    }
                    else if( localName.equalsIgnoreCase( TAG_CATEGORY ))
            		{
        				if( null != mResponse )
        				{
        					// The category becomes visible in the response only here, so a
        					// category whose end tag never arrives is dropped.
        					response.addCategory(mPartialCategory);
        					mPartialCategory = null;
        				}
            		}
        		}
        		else if( localName.equalsIgnoreCase( TAG_CAT_LIST ) )
        		{
        			
        		}
			}
            else if( localName.equalsIgnoreCase( TAG_GEN_SYM ))
            {
            	// Non-category responses keep the text of the s-gensym3 element in the shared
            	// mGenSym field.
            	mResponse.mGenSym = mBuilder.toString();
            }
                    
        	// Clearing after each end tag keeps one element's text from running into the next
        	// element's value.
        	mBuilder.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        mBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);
        // The buffer is also cleared on every start tag, so text between tags, such as
        // indentation, is not prefixed to the next value.
        mBuilder.setLength(0);
        if (localName.equalsIgnoreCase( TAG_LOGIN_RESP ))
        {
            mResponse = new LoginResponse();
        }
        else if (localName.equalsIgnoreCase( TAG_CATS_RESP ))
        {
            mResponse = new ResponseBase();
        }
        else if (localName.equalsIgnoreCase( TAG_ADD_ACT_RESP ))
        {
            mResponse = new ResponseBase();
        }
        else if (localName.equalsIgnoreCase( TAG_CAT_LIST))
        {
            mResponse = new CategoryResponse();
        }
        else if (localName.equalsIgnoreCase(TAG_CATEGORY ))
            {
        	mPartialCategory = new Category();
        	// Attributes.getValue returns null if the id attribute is absent; a nested id element
        	// later overwrites this value.
        	String id = attributes.getValue("id");
        	mPartialCategory.setId(id);
            }
        else if (localName.equalsIgnoreCase( TAG_SUBCATEGORY ))
        {
        	mPartialSubcat = new Subcategory();
        	mPartialSubcat.setId( attributes.getValue( "id" ));
        }
    }
}
