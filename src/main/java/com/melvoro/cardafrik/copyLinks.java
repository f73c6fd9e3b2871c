/*
 * Declares copyLinks with no members of its own; it has only what crashRepoting provides.
 */
package com.melvoro.cardafrik;

public class copyLinks extends crashRepoting {
}
