/*
 * A runtime exception whose message is built by Format from a pattern and arguments.
 */
package flipboard.toolbox;

/** Reports syntax errors in the form string. */
class Format$Exception extends RuntimeException {
	Format$Exception(String form, Object ... args) {
		super(new Format(form, args, (byte) 0).toString());
	}
}
