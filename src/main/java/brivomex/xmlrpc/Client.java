package brivomex.xmlrpc;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import brivomex.Common;

/**
 * Client mode: files missing here are fetched over XML-RPC from the server named by the
 * sb.properties key "server" (stubs/xmlrpc_file_server.py stands in for it). The server's method
 * "files.fetch" takes a path relative to the program's folder, with "/" separators, and returns
 * the file's bytes.
 */
public class Client {

    private static final String FETCH_METHOD = "files.fetch";

    /**
     * Stores the server's copy of file at file's place, making its folders.
     */
    public static void fetchFile(File file) throws IOException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(Common.settings.getProperty("server", "")));
        config.setConnectionTimeout(Common.mediumTimeoutMillis);
        config.setReplyTimeout(Common.longTimeoutMillis);
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        Path path = file.toPath().toAbsolutePath().normalize();
        String name = Paths.get("").toAbsolutePath().relativize(path).toString().replace(File.separatorChar, '/');
        byte[] data;
        try {
            data = (byte[]) client.execute(FETCH_METHOD, new Object[]{name});
        } catch (XmlRpcException ex) {
            throw new IOException("Could not fetch " + name + ": " + ex.getMessage(), ex);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
