package zendesk.support.guide;

import e2.d_2;

import java.util.List;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

/**
 * Model side of the help center MVP; results arrive through the supplied callback rather than as
 * return values.
 */
public interface HelpCenterMvp$Model {

    void getSettings(d_2<HelpCenterSettings> callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] locales, d_2<List<SearchArticle>> callback);
}
