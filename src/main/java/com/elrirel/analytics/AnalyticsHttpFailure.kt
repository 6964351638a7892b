package com.elrirel.analytics

import java.io.IOException

/** The analytics server answered with an HTTP error status. */
class AnalyticsHttpFailure(val code: Int) : IOException("analytics server returned HTTP $code")
