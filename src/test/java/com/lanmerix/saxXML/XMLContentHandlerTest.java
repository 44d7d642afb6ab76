/*
 * Parses a small document with a namespace-aware SAX parser and XMLContentHandler, then checks
 * that each fix_info element yields one FixIAP, in document order, with its six child values. The
 * document also holds a num_add outside any fix_info and loose text between records, and neither
 * may add a record or leak into a field. package_name holds &amp;, which must arrive decoded as &.
 */
package com.lanmerix.saxXML;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class XMLContentHandlerTest {
    /**
     * Builds one fix_info record whose values all end in n: n = "2" gives dev2, emb2, add2, slot2,
     * pkg&amp;2 and count2.
     */
    private static String fixInfo(String n) {
        return "  <fix_info>\n    <device_check>dev" + n + "</device_check>\n    <emblem_add>emb" + n + "</emblem_add>\n"
                + "    <num_add>add" + n + "</num_add>\n    <slot_unlock>slot" + n + "</slot_unlock>\n"
                + "    <package_name>pkg&amp;" + n + "</package_name>\n    <num_count>count" + n + "</num_count>\n  </fix_info>\n";
    }

    @Test
    public void readsEachFixInfoInDocumentOrder() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fixes>\n  <num_add>outside</num_add>\n"
                + fixInfo("1") + "  loose text\n" + fixInfo("2") + "</fixes>\n";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLContentHandler handler = new XMLContentHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);

        List<FixIAP> fixes = handler.getFixIAPs();
        assertEquals(2, fixes.size());
        for (int i = 0; i < 2; i++) {
            FixIAP fix = fixes.get(i);
            String n = String.valueOf(i + 1);
            assertEquals(Arrays.asList("dev" + n, "emb" + n, "add" + n, "slot" + n, "pkg&" + n, "count" + n),
                    Arrays.asList(fix.getDevice(), fix.getEmblem_Add(), fix.getNum_Add(), fix.getSlot_Unlock(),
                            fix.getpackage_name(), fix.getNum_Count()));
        }
    }
}
