/*
 * Turns a server's XML reply into a response object through SAX callbacks. startElement picks the
 * response type from the element name and starts partial category, subcategory or activity objects
 * from their attributes. characters gathers text into a shared buffer, and endElement stores that
 * text in whichever partial object is open, then attaches finished objects to their parent. The
 * buffer is created in startDocument, so the parser must call that first. After parsing,
 * getResponse returns the last response object chosen, or null if no recognised element appeared.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.xml;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.LoginResponse;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.common.responses.ResponseBase;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.ActivityData;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.Category;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.corp.data.Subcategory;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.ActivityResponse;
import com.sydalor.tiygaMyTeleDiary.Phorganiser.responses.CategoryResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.obvetia.RavLog;

public class TiygaXmlHandler extends DefaultHandler {

    // Enable to dump XML to log on receipt.
    private static final boolean DUMP_XML = true;

    private static final String TAG_LOGIN_RESP = "loginResponse";
    private static final String TAG_CATS_RESP = "retr_catsResponse";
    private static final String TAG_CAT_LIST = "categorylist";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_ID = "id";
    private static final String TAG_COLOUR = "color";
    private static final String TAG_SUBCATEGORY = "subcategory";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_MNEMONIC = "mnemonic";
    private static final String TAG_GEN_SYM = "s-gensym3";
    private static final String TAG_ACTS_RESP = "retr_actsResponse";
    private static final String TAG_ADD_ACT_RESP = "add_activityResponse";
    private static final String TAG_REM_ACTS_RESP = "remove_actResponse";
    private static final String TAG_ACTIVITIES = "activities";
    private static final String TAG_ACTIVITY = "activity";
    private static final String TAG_DATE = "date";
    private static final String TAG_START = "start";
    private static final String TAG_END = "end";
    private static final String TAG_SUBCAT_ID = "subcategoryid";
    private static final String TAG_NOTE = "note";
    /**
     * Text gathered since the last element start, which endElement reads as the closing element's
     * content.
     */
    private StringBuilder mBuilder;

    /**
     * Replaced each time a recognised response element starts, so in a nested reply the inner type
     * wins. For example, retr_catsResponse wrapping categorylist ends as a CategoryResponse.
     */
    private ResponseBase mResponse;
    // Partial objects used during Xml parsing.
    private Category mPartialCategory;
    /**
     * While non-null, endElement sends id and description text to this subcategory instead of to
     * its enclosing category.
     */
    private Subcategory mPartialSubcat;
    private ActivityData mPartialActivity;

    public TiygaXmlHandler() {
        mResponse = null;
        mPartialCategory = null;
        mPartialSubcat = null;
        mPartialActivity = null;

    }

    public ResponseBase getResponse() {
        return mResponse;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Appends rather than assigns, because a SAX parser may split one text node across several
        // calls.
        mBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (DUMP_XML) {
            RavLog.logD("Xml", "end '" + localName + "' '"
                    + mBuilder.toString() + "'");
        }

        // Returns before the buffer reset when no response element has started yet; the next
        // element start clears that leftover text.
        if (mResponse == null)
            return;

        if (mResponse instanceof CategoryResponse) {
            CategoryResponse cr = (CategoryResponse) mResponse;

            // Subcategory is checked first because it nests inside a category. When it closes, it
            // is attached to the open category and cleared, which hands later id and description
            // tags back to the category.
            if (mPartialSubcat != null) {
                if (localName.equalsIgnoreCase(TAG_DESCRIPTION)) {
                    mPartialSubcat.setDescription(mBuilder.toString());
                } else if (localName.equalsIgnoreCase(TAG_ID)) {
                    mPartialSubcat.setId(mBuilder.toString());
                } else if (localName.equalsIgnoreCase(TAG_SUBCATEGORY)
                        && mPartialCategory != null) {
                    mPartialCategory.addSubCategory(mPartialSubcat);
                    mPartialSubcat = null;
                }
            } else if (mPartialCategory != null) {
                if (localName.equalsIgnoreCase(TAG_DESCRIPTION)) {
                    mPartialCategory.setDescription(mBuilder.toString());
                } else if (localName.equalsIgnoreCase(TAG_ID)) {
                    mPartialCategory.setId(mBuilder.toString());
                } else if (localName.equalsIgnoreCase(TAG_CATEGORY)
                        && mResponse != null) {
                    cr.addCategory(mPartialCategory);
                    mPartialCategory = null;
                }
                // So we have finished with the category here.
            } else if (localName.equalsIgnoreCase(TAG_CAT_LIST)) {
                // XML response complete.
            }
        } else if (mResponse instanceof ActivityResponse) {

            // Each closing activity tag hands the activity built in startElement to the response.
            // Its note, if any, was set earlier when the nested note element closed.
            if (localName.equalsIgnoreCase(TAG_ACTIVITY)) {
                if (mPartialActivity != null) {
                    ((ActivityResponse) mResponse)
                            .addActivity(mPartialActivity);
                    mPartialActivity = null;
                }
            } else if (localName.equalsIgnoreCase(TAG_ACTIVITIES)) {
                // End of document.
            } else if (localName.equalsIgnoreCase(TAG_NOTE)) {
                if (mPartialActivity != null) {
                    mPartialActivity.setNote(mBuilder.toString());
                }
            }
        } else {
            // Any other response type keeps only the text of an s-gensym3 element, stored on the
            // response.
            if (localName.equalsIgnoreCase(TAG_GEN_SYM)) {
                mResponse.mGenSym = mBuilder.toString();
            }
        }

        // Clears the text so the next closing element does not see this element's text in front of
        // its own.
        mBuilder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The buffer exists only from here on, so characters and both element callbacks depend on
        // startDocument having run.
        mBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (DUMP_XML) {
            RavLog.logD("Xml", "start '" + localName + "'");
        }

        // Drops text seen between tags, such as whitespace before this element, so endElement gets
        // only text that follows the last start tag.
        mBuilder.setLength(0);

        if (localName.equalsIgnoreCase(TAG_LOGIN_RESP)) {
            mResponse = new LoginResponse();
        } else if (localName.equalsIgnoreCase(TAG_CATS_RESP)) {
            // A generic placeholder that is replaced by a CategoryResponse when the nested
            // categorylist element starts.
            mResponse = new ResponseBase();
        } else if (localName.equalsIgnoreCase(TAG_ACTS_RESP)) {

            // Generic success response.
            mResponse = new ResponseBase();
        } else if (localName.equalsIgnoreCase(TAG_ADD_ACT_RESP)) {
            mResponse = new ResponseBase();
        } else if (localName.equalsIgnoreCase(TAG_REM_ACTS_RESP)) {
            mResponse = new ResponseBase();
        } else if (localName.equalsIgnoreCase(TAG_CAT_LIST)) {
            mResponse = new CategoryResponse();
        } else if (localName.equalsIgnoreCase(TAG_CATEGORY)) {
            mPartialCategory = new Category();
            // Id and colour come from attributes. A child id element closing later overwrites this
            // id in endElement.
            mPartialCategory.setId(attributes.getValue(TAG_ID));
            mPartialCategory.setColor(attributes.getValue(TAG_COLOUR));
        } else if (localName.equalsIgnoreCase(TAG_SUBCATEGORY)) {
            mPartialSubcat = new Subcategory();
            mPartialSubcat.setId(attributes.getValue(TAG_ID));
            mPartialSubcat.setMnemonic(attributes.getValue(TAG_MNEMONIC));
            mPartialSubcat.setColor(attributes.getValue(TAG_COLOUR));
        } else if (localName.equalsIgnoreCase(TAG_ACTIVITIES)) {
            // e.g. <activities date="13-11-2012">
            String dateString = attributes.getValue(TAG_DATE);
            // A missing date attribute leaves the date string null, which later makes every
            // activity's date null too.
            mResponse = new ActivityResponse(dateString);
        } else if (localName.equalsIgnoreCase(TAG_ACTIVITY)
                && mResponse != null && mResponse instanceof ActivityResponse) {
            // Activities are built only after an activities element has set up an
            // ActivityResponse; otherwise they are ignored.
            ActivityResponse ar = (ActivityResponse) mResponse;
            // e.g. <activity id="16601" date="13-11-2012" start="11:15"
            // end="11:30" subcategoryid="326" />
            String id = attributes.getValue(TAG_ID);
            String start = attributes.getValue(TAG_START);
            String end = attributes.getValue(TAG_END);
            String subcategory = attributes.getValue(TAG_SUBCAT_ID);

            // Each activity takes its date from the enclosing activities element, not from its own
            // date attribute.
            mPartialActivity = ActivityData.createFromStrings(id,
                    ar.getDateString(), start, end, subcategory);
        }

    }
}
