// Stands in for the Zendesk Support SDK's ArticleItem (com.zendesk:support, not served).
package zendesk.support;

public class ArticleItem implements HelpItem {
}
