// Stand-in for the platform's annotation.
package org.jkiss.code;

public @interface NotNull {
}
