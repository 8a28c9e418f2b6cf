/*
 * Reads XML files one at a time and hands each file's root element to a caller-supplied listener.
 * The directory-level read picks the matching files in one folder, optionally validates each
 * against an XML schema, then passes each file that survives to the single-file read. The
 * single-file read parses the file with a DOM builder and returns the listener's verdict. Failures
 * are logged per file and never stop the loop, so one bad file does not block the rest.
 */
package com.intel.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings({"LocalVariableName", "FieldNamingConvention", "StaticVariableName"})
public abstract class XMLFileParserUtils {
    /* Logger instance. */
    protected static final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

    private static final String DEFAULT_XML_FILE_EXTENSION = "xml";

    // Callback given the root element of each parsed file; returning false marks that file as
    // failed, which the directory read only logs.
    public interface IParseXMLFileListener {
        public boolean parse(final Element xmlBaseElement);
    }

    // The extension is given without a dot, and null falls back to "xml", which matches names such
    // as a.xml; only the directory itself is scanned, not its subfolders. An invalid directory, a
    // null listener or a schema that cannot be built ends the call before any file is touched.
    public static void read(final File directory, String extension, final boolean validate, IParseXMLFileListener parseXMLFileListener) {
        if ((directory == null) || (!directory.exists()) || (!directory.isDirectory())) {
            logger.error("Directory {} is not valid.", directory);
            return;
        }
        if (parseXMLFileListener == null) {
            logger.error("Failed to parse XML files from directory {}.the listener cannot be null.", directory);
            return;
        }
        if (extension == null) {
            extension = DEFAULT_XML_FILE_EXTENSION;
        }

        Validator xmlValidator = null;
        if (validate) {
            try {
                // The no-argument schema leaves the validator to find grammars through the schema
                // locations each document declares.
                SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                Schema schema = factory.newSchema();
                xmlValidator = schema.newValidator();
            } catch (Exception exception) {
                logger.error("Could not get XML schema:\n{}.", exception.getMessage());
                return;
            }
        }

        Iterator<File> iterator = FileUtils.iterateFiles(directory, new String[] {extension}, false);
        while (iterator.hasNext()) {
            File xmlFile = iterator.next();
            if (xmlValidator != null) {
                try {
                    xmlValidator.validate(new StreamSource(xmlFile));
                } catch (Exception exception) {
                    logger.error("Failed to validate XML file {}:\n{}.", xmlFile.getAbsolutePath(), exception.getMessage());
                    // A file that fails validation is skipped without being parsed.
                    continue;
                }
            }
            if (!read(xmlFile, parseXMLFileListener)) {
                logger.error("Failed to parse XML file {}.", xmlFile.getAbsolutePath());
            }
        }
    }

    // Returns the listener's result, or false when the file cannot be opened or parsed, has no
    // root element, or the listener throws; every such exception is logged here rather than
    // propagated.
    public static boolean read(File xmlFile, final IParseXMLFileListener parseXMLFileListener) {
        DocumentBuilderFactory xmlDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        try (BufferedInputStream xmlInputStream = new BufferedInputStream(new FileInputStream(xmlFile))) {
            // Do not resolve external entities or load external DTDs
            xmlDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder xmlDocumentBuilder = xmlDocumentBuilderFactory.newDocumentBuilder();
            Document xmlDocument = xmlDocumentBuilder.parse(xmlInputStream);
            @SuppressWarnings("null") Element xmlElement = xmlDocument.getDocumentElement();
            if (xmlElement != null) {
                return parseXMLFileListener.parse(xmlElement);
            }
        } catch (Exception exception) {
            logger.error("Failed to parse XML from file {}:\n{}", xmlFile.getAbsolutePath(), exception.getMessage());
        }

        return false;
    }
}
