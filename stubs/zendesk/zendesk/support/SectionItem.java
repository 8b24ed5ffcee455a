// Stands in for the Zendesk Support SDK's SectionItem (com.zendesk:support, not served).
package zendesk.support;

public class SectionItem implements HelpItem {
}
