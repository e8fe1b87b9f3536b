/*
 * Checks a Logback layout that replaces the values of named JSON fields with a fixed string, in
 * three ways: through a full configuration writing to a captured System.out, directly against the
 * formatter's unscrubbed output, and as a command-line filter in a child JVM. The first test swaps
 * System.out and resets the shared logger context, so its finally block must restore both.
 */
package com.evrinix.useful.logback;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.contrib.jackson.JacksonJsonFormatter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class PiiScrubberTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void logbackWritesConfiguredFieldsAsMemento() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        try {
            // Swapped before doConfigure, so that anything the configured logging writes to
            // standard output lands in the buffer, which must hold exactly one JSON document.
            System.setOut(new PrintStream(written, true, "UTF-8"));
            JoranConfigurator configurator = new JoranConfigurator();
            // Reset drops appenders and loggers left in the shared context, so that only the
            // example configuration applies.
            context.reset();
            configurator.setContext(context);
            configurator.doConfigure("example/logback.xml");
            MDC.put("email", "alice@example.com");
            MDC.put("order", "42");
            context.getLogger("shop").info("paid");
        } finally {
            // Clearing the MDC keeps these values out of later logging on the same thread.
            MDC.clear();
            System.setOut(out);
        }
        JsonNode line = mapper.readTree(written.toString("UTF-8"));
        assertEquals("[redacted]", line.at("/mdc/email").asText());
        assertEquals("42", line.at("/mdc/order").asText());
        assertEquals("paid", line.get("message").asText());
    }

    @Test
    public void replacesWholeStringValuesAndLeavesTheRest() throws Exception {
        // Mixes characters that are special in regex replacement strings and in JSON strings, so
        // the value must come through literally and correctly escaped.
        String memento = "$1 \\ \"x\"";
        JacksonJsonFormatter formatter = new JacksonJsonFormatter();
        formatter.setPrettyPrint(true);
        PiiScrubber layout = new PiiScrubber();
        layout.setContext(new LoggerContext());
        layout.setJsonFormatter(formatter);
        layout.setField("message");
        // "absent" names a field the output lacks, so the scrubber must leave the rest of the
        // document unchanged.
        layout.setField("absent");
        layout.setMemento(memento);
        layout.start();
        LoggingEvent event = new LoggingEvent("fqcn", (Logger) LoggerFactory.getLogger("shop"), Level.INFO,
                "said \"hi\" to {}", null, new Object[] {"bob"});
        // superDoLayout gives the unscrubbed JSON, so only message is overwritten in the expected
        // tree, and comparing trees ignores pretty-print whitespace.
        ObjectNode expected = (ObjectNode) mapper.readTree(layout.superDoLayout(event));
        expected.put("message", memento);
        assertEquals(expected, mapper.readTree(layout.doLayout(event)));
    }

    @Test
    public void mainScrubsNamedFieldsFromStandardInput() throws Exception {
        // Runs the class's main in a new JVM on the same classpath, with email and ssn as the
        // field names.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), PiiScrubber.class.getName(), "email", "ssn")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the writer sends end of input, so the child can finish and exit.
        try (Writer in = new OutputStreamWriter(p.getOutputStream(), UTF_8)) {
            in.write("{\"message\":\"paid\",\"mdc\":{\"email\":\"alice@example.com\",\"order\":\"42\"}}\nnot json\n");
        }
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, p.waitFor());
        // The nested email becomes "[scrubbed]", ssn is absent, and the non-JSON line passes
        // through unchanged.
        assertEquals("{\"message\":\"paid\",\"mdc\":{\"email\":\"[scrubbed]\",\"order\":\"42\"}}\nnot json\n", out);
    }
}
