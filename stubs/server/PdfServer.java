// Stand-in for the server that renders prescription and exam-order PDFs (its code cannot be had): a
// plain HTTP server on this machine's loopback address (localhost), port 18091, the port of url_prescription_pdf and url_exam_order_pdf.
// GET /prescription/<id>/pdf and /examOrder/<id>/pdf read prescriptions/<id> or clientExamsOrders/<id>
// from the Firestore stand-in's store and answer a one-page PDF listing the document's kind and id and
// its medicaments with their dosages or its procedures; an id the store does not hold answers 404.
// The app never starts it: the start command and the tests do, as the real server would be running.
package server;

import com.google.firebase.firestore.FirestoreBackend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfServer {
    public static final int PORT = 18091;
    private static final Pattern PATH = Pattern.compile("/(prescription|examOrder)/([^/]+)/pdf");
    private static HttpServer server;

    private PdfServer() {
    }

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", PdfServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        // The store's reads are synchronized copies, safe from this thread; its Tasks are not used.
        Map<String, Object> doc = !m.matches() ? null : FirestoreBackend.read(
                (m.group(1).equals("prescription") ? "prescriptions/" : "clientExamsOrders/") + m.group(2));
        byte[] body = doc == null ? new byte[0] : pdf(lines(m.group(1), m.group(2), doc));
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(doc == null ? 404 : 200, doc == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> lines(String kind, String id, Map<String, Object> doc) {
        List<String> lines = new ArrayList<>();
        if (kind.equals("prescription")) {
            lines.add("Prescription " + id);
            for (Object o : list(doc.get("medicamentList"))) {
                Map<?, ?> medicament = (Map<?, ?>) o;
                lines.add(medicament.get("produto") + ": " + Objects.toString(medicament.get("dosage"), ""));
            }
        } else {
            lines.add("Exam order " + id);
            for (Object page : list(doc.get("pages"))) {
                for (Object o : list(((Map<?, ?>) page).get("items"))) {
                    Map<?, ?> procedure = (Map<?, ?>) o;
                    lines.add(Objects.toString(procedure.get("tussCode"), "") + " " + procedure.get("tussDescription"));
                }
            }
        }
        return lines;
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    /** A one-page A4 PDF (Helvetica, 12 pt) with one text line per entry, xref offsets counted as written. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        byte[] content = text.append("ET").toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >>"
                        + " /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1)
                        + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
