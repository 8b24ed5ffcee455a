/*
 * Contract for a model that loads help content, either as a mixed list of help items for chosen
 * categories and sections, or as one section's articles.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {

    void getArticles(List<Long> includeCategories, List<Long> includeSections, String[] locales, ZendeskCallback<List<HelpItem>> callback);

    /**
     * Unlike getArticles, this yields only article items, keyed by a single section item rather
     * than id lists.
     */
    void getArticlesForSection(SectionItem section, String[] locales, ZendeskCallback<List<ArticleItem>> callback);
}
