// Stands in for the Zendesk Support SDK's HelpCenterSettings (com.zendesk:support, not served); the help centre is not reachable here.
package zendesk.support;

public class HelpCenterSettings {
}
