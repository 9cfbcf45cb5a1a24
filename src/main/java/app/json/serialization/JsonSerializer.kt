package app.json.serialization

/** The app's JSON writer, called JsonSerializer().toJson(x): Gson. */
typealias JsonSerializer = com.google.gson.Gson
