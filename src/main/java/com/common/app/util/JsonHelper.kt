package com.common.app.util

/** The same helper as app.text.helpers.TextHelper, under the name AllowDoctorActivity imports. */
typealias JsonHelper = app.text.helpers.TextHelper
