/*
 * Builds the language server that tests talk to, and the helpers that create projects and start
 * servers for them. FakeLanguageServer is an lsp4j Endpoint. Its `process()` joins it to the
 * client through two in-memory pipes wrapped as a Process, and it answers requests from a map
 * keyed by method while recording every message. FakeDescriptor hands that process to the
 * library's start-up, which `startServer` drives through LanguageServerManager. Answers and
 * capabilities must be set before `startServer`, and `client` exists only after `process()` has
 * run.
 */
package dev.j_a.ide.lsp.testing

import com.google.gson.JsonElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * A language server for tests: answers each request from [answers] (by method) and records every message it
 * receives. [client] sends requests and notifications to the client under test.
 */
class FakeLanguageServer(var capabilities: ServerCapabilities = ServerCapabilities()) : Endpoint {
    /**
     * A thread-safe list, since messages are appended on the reader thread while tests read it.
     * Each entry holds a method and its raw JSON parameters.
     */
    val received = CopyOnWriteArrayList<Pair<String, JsonElement?>>()
    /**
     * Handlers receive the raw JSON parameters, and a null return sends a null result.
     */
    val answers = ConcurrentHashMap<String, (JsonElement?) -> Any?>()
    /**
     * Set by `process()`, so touching it before a server has started throws.
     */
    lateinit var client: RemoteEndpoint
    /**
     * A Gson with lsp4j's adapters, used to turn recorded JSON into lsp4j types and to build JSON
     * parameters the way the connection would.
     */
    val gson = MessageJsonHandler(emptyMap()).gson

    init {
        // Reads `capabilities` when called, so capabilities replaced before start-up are the ones
        // answered.
        answers["initialize"] = { InitializeResult(capabilities, ServerInfo("fake", "1.0")) }
        answers["shutdown"] = { null }
    }

    override fun request(method: String, parameter: Any?): CompletableFuture<*> {
        // Recorded before answering, so `await` sees a request even while its answer still runs. A
        // method with no handler is answered at once with a null result.
        received += method to parameter as JsonElement?
        val answer = answers[method] ?: return CompletableFuture.completedFuture(null)
        // The handler runs on the common pool rather than the reader thread. That lets a handler
        // send requests to the client and block on them, as the initialize and workspace/symbol
        // answers in the tests do, while messages keep being read.
        return CompletableFuture.supplyAsync { answer(parameter) }
    }

    override fun notify(method: String, parameter: Any?) {
        // An exit notification releases the latch of the current process, which its
        // `waitFor(timeout)` waits on.
        received += method to parameter as JsonElement?
        if (method == "exit") exited.countDown()
    }

    /**
     * Replaced by each `process()` call, so every started instance has its own latch.
     */
    private var exited = CountDownLatch(1)

    /** The parameters of the messages of [method] received so far. */
    fun params(method: String): List<JsonElement?> = received.filter { it.first == method }.map { it.second }

    /** Waits until a message of [method] arrives and returns its parameters parsed as [type]. */
    fun <T> await(method: String, type: Class<T>, count: Int = 1): T {
        // Polls every 10 ms for up to 10 seconds. On timeout it fails with the methods received so
        // far.
        val deadline = System.currentTimeMillis() + 10_000
        while (params(method).size < count) {
            check(System.currentTimeMillis() < deadline) { "no $method received; got ${received.map { it.first }}" }
            Thread.sleep(10)
        }
        // [count] is 1-based, so count 2 returns the second message of [method].
        return gson.fromJson(params(method)[count - 1], type)
    }

    /** A process whose standard input and output are connected to this server. */
    fun process(): Process {
        // The new latch lets a restarted instance's `waitFor` wait for its own exit, not one
        // already counted.
        val exited = CountDownLatch(1).also { exited = it }
        // Bytes from client to server go through `toServer`, and the reverse through `toClient`.
        val toServer = Pipe.open()
        val toClient = Pipe.open()
        val serverIn = Channels.newInputStream(toServer.source())
        val serverOut = Channels.newOutputStream(toClient.sink())
        // The handler knows the LanguageClient methods, so replies from the client are parsed into
        // their lsp4j result types. Tests can therefore cast the results of `ask`.
        val handler = MessageJsonHandler(ServiceEndpoints.getSupportedMethods(LanguageClient::class.java))
        // The endpoint doubles as method provider, so each reply is parsed by the method of the
        // request it answers.
        client = RemoteEndpoint(StreamMessageConsumer(serverOut, handler), this).also(handler::setMethodProvider)
        // Reads messages on a daemon thread until the stream closes. runCatching swallows the
        // failure that closing raises.
        Thread({ runCatching { StreamMessageProducer(serverIn, handler).listen(client) } }, "fake-server").apply { isDaemon = true; start() }
        val clientIn = Channels.newInputStream(toClient.source())
        val clientOut = Channels.newOutputStream(toServer.sink())
        return object : Process() {
            @Volatile
            var alive = true
            // What the client writes here arrives on the server's input.
            override fun getOutputStream(): OutputStream = clientOut
            override fun getInputStream(): InputStream = clientIn
            override fun getErrorStream(): InputStream = InputStream.nullInputStream()
            override fun waitFor(): Int = 0
            // Succeeds only once exit was received, and then closes the streams. `waitFor()`
            // without a timeout returns 0 at once.
            override fun waitFor(timeout: Long, unit: TimeUnit): Boolean = exited.await(timeout, unit).also { if (it) destroy() }
            override fun exitValue(): Int = 0
            // Closing the client's output and the server's output ends both reading loops.
            override fun destroy() {
                alive = false
                runCatching { clientOut.close(); serverOut.close() }
            }
            override fun isAlive(): Boolean = alive
        }
    }
}

/** A descriptor that starts [server] for every file. */
open class FakeDescriptor(val server: FakeLanguageServer) : LanguageServerDescriptor<LanguageServer>("fake", "Fake server") {
    override val serverInterface = LanguageServer::class.java
    /**
     * Each start opens a new process on the same server, so after a restart `answers` and
     * `received` carry over.
     */
    override fun startServerProcess(project: Project): Process = server.process()
    /**
     * Every file that is not a directory is supported.
     */
    override fun isSupported(file: VirtualFile): Boolean = !file.isDirectory
}

/** A project in a new temporary folder that holds [files] (path to text). */
fun createProject(vararg files: Pair<String, String>): Project {
    // Every call makes a new temporary folder.
    val root = Files.createTempDirectory("project")
    // Parent folders are created, so nested paths such as "dir/x.c" work.
    files.forEach { (path, text) -> Files.createDirectories(root.resolve(path).parent); Files.writeString(root.resolve(path), text) }
    return Project(root)
}

/** Starts [server] for [project] through the library's start-up and returns its configuration. */
fun startServer(project: Project, server: FakeLanguageServer, descriptor: LanguageServerDescriptor<*> = FakeDescriptor(server)): LanguageServerConfiguration<*> {
    val manager = LanguageServerManager.getInstance(project)
    // Blocks until start-up has finished.
    runBlocking { manager.startServers(listOf(descriptor)) }
    // Fails unless exactly one configuration is running.
    return manager.serverConfigurations().single()
}

/**
 * Fails with a NullPointerException when the file is not found.
 */
fun Project.file(path: String): VirtualFile =
    com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByNioFile(Path.of(basePath).resolve(path))!!

/** Starts [server] for a new project holding [path] with [text] and opens that file in an editor. */
fun openWithServer(server: FakeLanguageServer, text: String, path: String = "a.c"): Editor =
    createProject(path to text).let { startServer(it, server); FileEditorManager.getInstance(it).openFile(it.file(path), true)[0] }

/**
 * Fails when the editor has no project or the file has no PSI.
 */
val Editor.psiFile get() = PsiManager.getInstance(project!!).findFile(virtualFile)!!

/**
 * The leaf element at [offset]; fails when there is none.
 */
fun Project.element(path: String, offset: Int) = PsiManager.getInstance(this).findFile(file(path))!!.findElementAt(offset)!!

fun Project.uri(path: String) = dev.j_a.ide.lsp.api.uri.DocumentUri.of(file(path)).uri

/**
 * A range on one line, from [column] to [column] plus [length].
 */
fun Project.location(path: String, line: Int, column: Int, length: Int) =
    org.eclipse.lsp4j.Location(uri(path), org.eclipse.lsp4j.Range(org.eclipse.lsp4j.Position(line, column), org.eclipse.lsp4j.Position(line, column + length)))

/**
 * Opens the file, expects exactly one editor, and moves its caret to [offset].
 */
fun Project.editor(path: String, offset: Int) =
    FileEditorManager.getInstance(this).openFile(file(path), true).single().apply { caretModel.moveToOffset(offset) }
