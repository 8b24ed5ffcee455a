// Stands in for the Qonversion SDK's automation screen processor (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.automations.internal.macros

class ScreenProcessor
