/*
 * Wraps a DOM element so callers can look up descendant elements and attribute values without null
 * checks of their own; each miss or bad argument is logged and becomes an empty array or null
 * instead of an exception.
 */
package com.intel.commons;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelperElement {
    /* Logger instance. */
    protected static final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

    private Element element = null;

    public XMLHelperElement(final Element element) {
        this.element = element;
    }

    @SuppressWarnings("null")
    public XMLHelperElement[] getElementsByTagName(final String name) {
        if (name == null) {
            logger.error("Could'nt get elements by tag name, the tag name cannot be null.");
            return new XMLHelperElement[0];
        }
        if (element == null) {
            logger.error("Could'nt get elements by tag name {}, the element does not exist.", name);
            return new XMLHelperElement[0];
        }

        List<XMLHelperElement> helperElements = new LinkedList<XMLHelperElement>();
        NodeList nodeList = element.getElementsByTagName(name);
        for (int loop = 0; loop < nodeList.getLength(); loop++) {
            Node node = nodeList.item(loop);
            if (node instanceof Element) {
                helperElements.add(new XMLHelperElement((Element) node));
            }
        }

        return helperElements.toArray(new XMLHelperElement[0]);
    }

    @SuppressWarnings("null")
    public String getAttribute(final String name, final boolean... optionalEmptyValueNotAllowed) {
        if (name == null) {
            logger.error("Could'nt get attribute value, the attribute cannot be null.");
            return null;
        }
        if (element == null) {
            logger.error("Could'nt get attribute value {}, the element does not exist.", name);
            return null;
        }

        boolean isEmptyValueNotAllowed = false;
        if ((optionalEmptyValueNotAllowed != null) && (optionalEmptyValueNotAllowed.length > 0)) {
            isEmptyValueNotAllowed = optionalEmptyValueNotAllowed[0];
        }

        // DOM getAttribute returns an empty string for an absent attribute, so hasAttribute is
        // checked first to tell an absent attribute (null) from one that is present but empty.
        if (!element.hasAttribute(name)) {
            logger.info("Element does not have an attribute with name {}.", name);
            return null;
        }

        String value = element.getAttribute(name);
        if (isEmptyValueNotAllowed && ((value == null) || value.isEmpty())) {
            return null;
        }

        return value;
    }
}
