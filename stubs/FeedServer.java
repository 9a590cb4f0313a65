/*
 * Stand-in for the news feed server (newsfeed.example), which can't be had here.
 * Run: java stubs/FeedServer.java <folder>   (port 80)
 *
 * Every answer is built from the files in <folder>, read afresh on each request. Each article is
 * one file <name>.txt: line 1 its title, line 2 its summary, line 3 its category, line 4 its
 * image's file name (served from the same folder), then its body (HTML).
 *   GET /hwnewsfeed/news.aspx      the list of all articles, in file-name order
 *   GET /<name>?tmpl=component     the article's page
 *   GET /<file>                    any other file of the folder, such as an image
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FeedServer {
    static final String HOST = "http://newsfeed.example/";

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> answer(folder, exchange));
        server.start();
        System.out.println("Feed stand-in serving " + folder + " on port 80");
    }

    static void answer(File folder, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File article = new File(folder, name + ".txt");
        File file = new File(folder, name);
        byte[] body;
        if (name.equals("hwnewsfeed/news.aspx")) {
            body = list(folder).getBytes(StandardCharsets.UTF_8);
        } else if (article.isFile()) {
            body = page(article).getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String list(File folder) throws IOException {
        File[] files = folder.listFiles((dir, n) -> n.endsWith(".txt"));
        Arrays.sort(files);
        StringBuilder html = new StringBuilder("<html><body><ul>\n");
        for (File f : files) {
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            String link = HOST + f.getName().replaceFirst("\\.txt$", "") + "?tmpl=component";
            html.append("<li><a href=\"").append(link).append("\"><img src= \"").append(HOST)
                    .append(lines.get(3)).append("\"></a>\n")
                    .append("<a href=\"").append(link).append("\">").append(lines.get(0)).append("</a>\n")
                    .append("<p>").append(lines.get(1)).append("</p>\n")
                    .append("<p hidden=\"hidden\">").append(lines.get(2)).append("</p></li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    static String page(File article) throws IOException {
        List<String> lines = Files.readAllLines(article.toPath(), StandardCharsets.UTF_8);
        String body = String.join("\n", lines.subList(4, lines.size()));
        return "<html><head><title>" + lines.get(0) + "</title></head><body>\n"
                + "<div class=\"btn-group pull-right\"><a href=\"#\">Print</a> <a href=\"#\">Email</a></div>\n"
                + "<h1>" + lines.get(0) + "</h1>\n" + body + "\n"
                + "<script type='text/javascript'>document.title = 'read';</script>\n"
                + "</body></html>\n";
    }
}
