// Stands in for the Zendesk SDK's ErrorResponse (com.zendesk:support, not served).
package com.zendesk.service;

/**
 * Empty here, unlike the SDK's ErrorResponse, which declares accessors such as getReason.
 */
public interface ErrorResponse {
}
