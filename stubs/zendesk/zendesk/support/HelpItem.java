// Stands in for the Zendesk Support SDK's HelpItem (com.zendesk:support, not served).
package zendesk.support;

public interface HelpItem {
}
