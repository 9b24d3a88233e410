package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.VariableBaseInteger;

/**
 * One request to the update server: the address with the installation's query (which already carries the version,
 * the build, the system and the crash-footprint opt-in, so the installation, licence root and opt-in given here are
 * not sent again), its tags (os, build, version), the licence id, and the vendor's public key (modulus, exponent) that
 * a signed answer is checked with.
 * <p>
 * The answer is text, one {@code key=value} a line; a last line {@code signature=<hex>} signs the lines before it
 * (SHA-1, RSA). An answer with a signature that does not match is refused.
 */
public final class UpdateRequest {
    @NotNull
    private final URL url;
    @NotNull
    private final Set<String> tags;
    @Nullable
    private final String licenseId;
    @NotNull
    private final String productName;
    @NotNull
    private final ColorScheme previewOptIn;
    @NotNull
    private final String verb;
    @NotNull
    private final Pair<VariableBaseInteger, VariableBaseInteger> key;

    public UpdateRequest(@NotNull URL url, @NotNull AppInfo appInfo, @Nullable Path licenseRoot, @NotNull Set<String> tags,
                         @Nullable String licenseId, @NotNull String productName, @NotNull ColorScheme previewOptIn,
                         @NotNull FormListener bugReporting, @NotNull String verb,
                         @NotNull Pair<VariableBaseInteger, VariableBaseInteger> key) {
        this.url = url;
        this.tags = new TreeSet<>(tags);
        this.licenseId = licenseId;
        this.productName = productName;
        this.previewOptIn = previewOptIn;
        this.verb = verb;
        this.key = key;
    }

    @NotNull
    public String getVerb() {
        return verb;
    }

    @NotNull
    public URL getUrl() {
        return url;
    }

    /**
     * Sends the request with the verb and the extra entries and returns the answer's entries.
     *
     * @throws IOException if the server cannot be reached, or the answer's signature does not match
     */
    @NotNull
    public Map<String, String> send(@NotNull UpdateService service, @NotNull String verb, @NotNull Map<String, String> extra)
            throws IOException {
        StringBuilder query = new StringBuilder(url.toString());
        append(query, "verb", verb);
        append(query, "product", productName);
        append(query, "tags", String.join(",", tags));
        append(query, "preview", previewOptIn.isEnabled() ? "on" : "off");
        if (licenseId != null) {
            append(query, "license", licenseId);
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            append(query, entry.getKey(), entry.getValue());
        }
        return fetch(service, new URL(query.toString()));
    }

    /**
     * Gets the address's answer, as {@link #send} does.
     */
    @NotNull
    public Map<String, String> fetch(@NotNull UpdateService service, @NotNull URL target) throws IOException {
        try (InputStream stream = Channels.openConnection(target, service.getConnectionSettings(), service.getProxy(target))) {
            return read(stream, key);
        }
    }

    private static void append(@NotNull StringBuilder query, @NotNull String name, @NotNull String value) {
        query.append(query.indexOf("?") >= 0 ? '&' : '?').append(name).append('=')
             .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /**
     * Reads an answer of the update server; with a key, a signature in it must match.
     */
    @NotNull
    static Map<String, String> read(@NotNull InputStream stream,
                                    @Nullable Pair<VariableBaseInteger, VariableBaseInteger> key) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder();
        String signature = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int equals = line.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String name = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            if (name.equals("signature")) {
                signature = value;
                break;
            }
            signed.append(line).append('\n');
            answer.put(name, value);
        }
        if (signature != null && key != null && !isSigned(signed.toString(), signature, key)) {
            throw new IOException("The update server's answer is not signed by the vendor.");
        }
        return answer;
    }

    private static boolean isSigned(@NotNull String text, @NotNull String signature,
                                    @NotNull Pair<VariableBaseInteger, VariableBaseInteger> key) throws IOException {
        try {
            BigInteger modulus = key.first.getValue();
            BigInteger exponent = key.second.getValue();
            BigInteger hash = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
            return new BigInteger(signature, 16).modPow(exponent, modulus).equals(hash.mod(modulus));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
