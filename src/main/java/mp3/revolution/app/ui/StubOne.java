/*
 * Declares an empty package-private class with no fields or methods.
 */
package mp3.revolution.app.ui;

class StubOne {
}
