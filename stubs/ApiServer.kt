// Stand-in for the app's API server, which can't be had here: a small in-memory server on the
// JDK's HttpServer, started by the tests on a free loopback port.
package stubs

import com.example.myfirstapp.data.Record
import com.example.myfirstapp.data.SimpleResponse
import com.example.myfirstapp.data.Summary
import com.example.myfirstapp.data.User
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.serialization.json.Json

class ApiServer {
    private val accounts = mutableMapOf<String, Pair<String, User>>() // by email: password and user
    private val records = mutableMapOf<String, MutableList<Record>>() // by token
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val call = "${exchange.requestMethod} ${exchange.requestURI.path}"
            val (code, json) = synchronized(this) { answer(call, body, records[exchange.requestHeaders.getFirst("Authorization")]) }
            val bytes = json.encodeToByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(call: String, body: String, mine: MutableList<Record>?): Pair<Int, String> {
        if (call == "POST /api/register" || call == "POST /api/login") {
            val credentials = Json.decodeFromString<Map<String, String>>(body)
            val email = credentials.getValue("email")
            val account = accounts[email]
            return when {
                call.endsWith("login") && account != null && account.first == credentials["password"] -> 200 to Json.encodeToString(account.second)
                call.endsWith("login") -> 401 to "{}"
                account != null -> 409 to "{}"
                else -> {
                    val user = User(UUID.randomUUID().toString(), email, UUID.randomUUID().toString())
                    accounts[email] = credentials.getValue("password") to user
                    records[user.token] = mutableListOf()
                    200 to Json.encodeToString(user)
                }
            }
        }
        mine ?: return 401 to "{}"
        return when (call) {
            "POST /api/records" -> { mine += Json.decodeFromString<Record>(body); 200 to Json.encodeToString(SimpleResponse("saved")) }
            "GET /api/records" -> 200 to Json.encodeToString(mine)
            "GET /api/summary" -> 200 to Json.encodeToString(Summary(mine.sumOf { it.amount }, mine.size, "all"))
            else -> 404 to "{}"
        }
    }
}
