/* Stand-in for the consent SDK's kinds of consentable. */
package com.fenmelio.appconsent.core.model

enum class ConsentableType {
    PURPOSE, FEATURE, SPECIAL_FEATURE, SPECIAL_PURPOSE, STACK, EXTRA_PURPOSE, EXTRA_FEATURE, EXTRA_SPECIAL_PURPOSE, EXTRA_SPECIAL_FEATURE, UNKNOWN
}
