/*
 * Robolectric test that builds in-memory category and bookmark fixtures, hands the first-use
 * categories to a TagHelper and checks how many tags end up in two TagView instances. setUp
 * rebuilds every fixture before each test, so tests share no state. Bookmark and first-use names
 * are Category0 to Category9, while the search list repeats Category0 to Category4 and adds
 * UniqueCategory0 to UniqueCategory4.
 */
package androidTest;

import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.tag.TagHelper;
import com.pritanix.versyplus.tag.TagView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VersyApplication.class)
public class TagHelperTest {
    /**
     * Passed to the helper in initTestResources; testCheckCategoryList checks its size.
     */
    private List<ICategory>  mCachedFirstUseCategories;
    private List<ICategory>  mSearchCategories;
    private List<IFeedBookmark> mSuggestedBookmarks;
    private TagHelper        mTagHelper;
    private TagView          mSelectedTagView;
    private TagView          mSuggestedTagView;


    public TagHelperTest(){
    }

    @Before
    public void setUp() throws Exception{
        this.initTestResources();
    }

    /**
     * Init test resources
     */
    private void initTestResources(){
        this.mSuggestedBookmarks      = new ArrayList<>();
        this.mCachedFirstUseCategories = new ArrayList<>();
        this.mSearchCategories         = new ArrayList<>();
        // Both views take the Robolectric application context, so no device is needed to construct
        // them.
        this.mSelectedTagView          = new TagView(RuntimeEnvironment.getApplication());
        this.mSuggestedTagView         = new TagView(RuntimeEnvironment.getApplication());

        // The first-use list is filled before it is passed to the helper, so it is complete at
        // that point.
        this.populateFirstUseCategories();
        this.populateBookMarks();
        this.populateSearchCategories();

        this.mTagHelper = new TagHelper();
        this.mTagHelper.setCachedFirstUseCategories(mCachedFirstUseCategories);
    }

    /**
     * Add mock bookmarks to list
     */
    private void populateBookMarks(){
        IFeedBookmark bm;
        IEntitySummary entitySummary;

        // Ten bookmarks, each carrying its name on a summary object rather than on the bookmark
        // itself.
        for(int i=0; i<10; i++){
            entitySummary = new IEntitySummary();
            entitySummary.setName("Category" + String.valueOf(i));

            bm = new IFeedBookmark();
            bm.setSummary(entitySummary);
            mSuggestedBookmarks.add(bm);
        }
        L.i("test", "TagHelperTest - bookmarks : " + mSuggestedBookmarks);
    }

    /**
     * Add mock categories to firstUseCategories
     */
    private void populateFirstUseCategories(){
        ICategory category;
        for(int i=0; i<10 ; i++){
            category = new ICategory();
            category.setName("Category" + String.valueOf(i));
            mCachedFirstUseCategories.add(category);
        }
        L.i("test", "TagHelperTest - firstUseCategories : " + mCachedFirstUseCategories);
    }

    /**
     * Add mock categories to searchCategories
     */
    private void populateSearchCategories(){
        ICategory category;
        // The first loop reuses five names also present in the bookmarks and first-use categories;
        // the second adds five names found nowhere else.
        for(int i=0; i<5 ; i++){
            category = new ICategory();
            category.setName("Category" + String.valueOf(i));
            mSearchCategories.add(category);
        }
        for(int j=0; j<5; j++){
            category = new ICategory();
            category.setName("UniqueCategory" + String.valueOf(j));
            mSearchCategories.add(category);
        }
        L.i("test", "TagHelperTest - searchCategories : " + mSearchCategories);
    }

    @Test
    public void testCheckCategoryList() throws Exception{
        // Checks only the fixture: populateFirstUseCategories adds exactly ten entries.
        Assert.assertEquals(10, mCachedFirstUseCategories.size());
    }

    @Test
    public void testCheckSuggestTagClass() throws Exception{
        // Both views are emptied first so the counts reflect only the two helper calls.
        mSelectedTagView.removeAllTags();
        mSuggestedTagView.removeAllTags();

        this.mTagHelper.populateTagViews(mSelectedTagView, mSuggestedTagView, mSuggestedBookmarks);
        this.mTagHelper.populateSuggestedTagViewWithICategory(mSuggestedTagView, mSelectedTagView, mSearchCategories);
        // Expects ten tags in the selected view, one per bookmark, and five in the suggested view,
        // the same count as the UniqueCategory names, the only search names absent from the
        // bookmarks.
        Assert.assertEquals(10, mSelectedTagView.getTagViewCount());
        Assert.assertEquals(5, mSuggestedTagView.getTagViewCount());
    }
}
