/*
 * Contract for a model that loads help center settings and runs article searches, delivering each
 * result asynchronously through a callback rather than returning it.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {

    void getSettings(ZendeskCallback<HelpCenterSettings> callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] locales, ZendeskCallback<List<SearchArticle>> callback);
}
