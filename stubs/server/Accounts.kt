/*
 * Keeps reader accounts in memory, keyed by the login trimmed and lower-cased, and ties an
 * installation to a reader by writing that key into the installation's reader field. Each route
 * first resolves the caller's installation through the server, then checks the credentials against
 * the stored password. Binding is refused once a reader has MAX_INSTALLATIONS other installations,
 * and logout or unbinding clears the field. Nothing outlives the process, and no provider is ever
 * consulted.
 */
package stubs.server

import app.remote.dto.AccountPageRequestDTO
import app.remote.dto.AccountPageResponseDTO
import app.remote.dto.ChangePasswordRequestDTO
import app.remote.dto.ForgotPasswordRequestDTO
import app.remote.dto.InstallationsResponseDTO
import app.remote.dto.LoginRequestDTO
import app.remote.dto.RegistrationRequestDTO
import app.remote.dto.ResponseLinkDTO
import dto.InstallationPlatformDTO
import dto.InstallationResponseDTO
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/** A reader account: its login (e-mail) and password. */
class Reader(val login: String, @Volatile var password: String?, val localization: String) {
    val passwordResets = mutableListOf<String>()
}

/**
 * Reader accounts: register, login and logout of an installation, passwords, deletion and the
 * reader's installations, at most [MAX_INSTALLATIONS] of them.
 */
class Accounts(private val server: ContentServer) {
    val readers = ConcurrentHashMap<String, Reader>()

    private fun key(login: String) = login.trim().lowercase()

    private fun loginFailed() = ApiFailure(403, "reader.login.failed", "wrong login or password")

    /** The reader the credentials name, or reader.login.failed; social logins can't be checked here. */
    private fun check(request: LoginRequestDTO): Reader {
        if (request.userProviderId != null) throw loginFailed()
        val reader = readers[key(request.login)] ?: throw loginFailed()
        if (reader.password == null || reader.password != request.password) throw loginFailed()
        return reader
    }

    /** The reader of the call: from the credentials in the body if any, else the one bound to the installation. */
    private fun reader(call: Call, installation: Installation): Reader =
        if (call.body.isNotEmpty()) check(call.receive<LoginRequestDTO>())
        else installation.reader?.let { readers[it] }
            ?: throw ApiFailure(403, "reader.is.not.associated.with.installation", "no reader is logged in here")

    private fun installationsOf(reader: Reader) = server.installations.values.filter { it.reader == key(reader.login) }

    /** Binds the installation to the reader unless the reader's installations are at the limit. */
    private fun bind(installation: Installation, reader: Reader) {
        val others = installationsOf(reader).filter { it.id != installation.id }
        if (installation.reader != key(reader.login) && others.size >= MAX_INSTALLATIONS) {
            // The sign-up screen reads this code from the message
            throw ApiFailure(403, "reader.max.installation.limit", "reader.max.installation.limit")
        }
        installation.reader = key(reader.login)
    }

    val routes = listOf(
        Route("POST", "mobile/api/v1/readers") { call ->
            val installation = server.installation(call)
            val request = call.receive<RegistrationRequestDTO>()
            // A registration that names a social provider is refused with reader.login.failed, as
            // a social login is in check, so only e-mail and password accounts can be created
            // here.
            if (request.userProviderId != null) throw loginFailed()
            if (!request.login.contains('@') || request.password.isNullOrEmpty()) {
                throw ApiFailure(400, "reader.validation", "an e-mail address and a password are required")
            }
            val reader = Reader(request.login.trim(), request.password, request.localization)
            if (readers.putIfAbsent(key(request.login), reader) != null) {
                throw ApiFailure(409, "reader.already.exists", "a reader with this login exists")
            }
            bind(installation, reader)
            Answer.ok()
        },
        Route("POST", "mobile/api/v1/readers/login") { call ->
            val installation = server.installation(call)
            bind(installation, check(call.receive<LoginRequestDTO>()))
            Answer.ok()
        },
        // An installation the reader was already taken from logs out too: the app logs out after
        // its "session terminated" dialog
        Route("POST", "mobile/api/v1/readers/logout") { call ->
            val installation = server.installation(call)
            installation.reader = null
            Answer.ok()
        },
        Route("POST", "mobile/api/v1/readers/installations") { call ->
            val installation = server.installation(call)
            val reader = reader(call, installation)
            Answer.json(InstallationsResponseDTO(installationsOf(reader).sortedBy { it.id }.map { it.toDto(installation) }))
        },
        Route("PUT", "mobile/api/v1/readers/installations/*") { call ->
            val installation = server.installation(call)
            val reader = reader(call, installation)
            val target = installationsOf(reader).firstOrNull { it.id == call.param(0) }
                ?: throw ApiFailure(404, "installation.not.found", "the reader has no such installation")
            target.reader = null
            Answer.ok()
        },
        Route("POST", "mobile/api/v1/readers/accountPage") { call ->
            server.installation(call)
            val request = call.receive<AccountPageRequestDTO>()
            readers[key(request.login)] ?: throw loginFailed()
            Answer.json(AccountPageResponseDTO("${server.root}account?login=${URLEncoder.encode(request.login, "UTF-8")}&lang=${request.localization}"))
        },
        Route("GET", "account") { call ->
            val reader = readers[key(call.query["login"].orEmpty())] ?: throw loginFailed()
            val bound = installationsOf(reader).joinToString("") { "<li>${it.request.name} (${it.request.os})</li>" }
            Answer.html("<html><body><h1>${reader.login}</h1><ul>$bound</ul></body></html>")
        },
        Route("PUT", "mobile/api/v1/readers/password") { call ->
            server.installation(call)
            val request = call.receive<ChangePasswordRequestDTO>()
            val reader = check(LoginRequestDTO(request.email, request.password))
            if (request.newPassword.isEmpty()) throw ApiFailure(400, "reader.validation", "the new password is empty")
            reader.password = request.newPassword
            Answer.ok()
        },
        Route("DELETE", "mobile/api/v1/readers") { call ->
            server.installation(call)
            val reader = check(call.receive<LoginRequestDTO>())
            installationsOf(reader).forEach { it.reader = null }
            readers.remove(key(reader.login))
            Answer.ok()
        },
        Route("PUT", "mobile/api/v1/readers/forgotPassword") { call ->
            server.installation(call)
            val request = call.receive<ForgotPasswordRequestDTO>()
            val reader = readers[key(request.email)] ?: throw loginFailed()
            // No mail goes out; the request is recorded
            synchronized(reader.passwordResets) { reader.passwordResets += request.localization }
            Answer.ok()
        },
        // Web login of an edition: the identity provider is a third party, so the link leads to
        // the app's return address without a token
        Route("GET", "mobile/api/v1/weka/auth") { call ->
            server.installation(call)
            val clientUrl = call.query["clientUrl"] ?: throw ApiFailure(400, "bad.request", "clientUrl is missing")
            Answer.json(ResponseLinkDTO("${server.root}weka/login?clientUrl=${URLEncoder.encode(clientUrl, "UTF-8")}"))
        },
        Route("GET", "weka/login") { _ -> throw loginFailed() },
    )

    private fun Installation.toDto(caller: Installation) = InstallationResponseDTO(
        installationId = id,
        creationTimestamp = created,
        platform = InstallationPlatformDTO.entries.firstOrNull { it.name == request.platform } ?: InstallationPlatformDTO.ANDROID,
        same = id == caller.id,
        name = request.name,
        type = request.type,
        os = request.os,
    )

    companion object {
        const val MAX_INSTALLATIONS = 3
    }
}
