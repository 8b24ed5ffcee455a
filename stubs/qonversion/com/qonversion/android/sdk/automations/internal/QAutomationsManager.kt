// Stands in for the Qonversion SDK's automations manager (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.automations.internal

class QAutomationsManager
