/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.velocity.htmlsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a getter whose value the view inserts without escaping. */
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlSafe {
}
