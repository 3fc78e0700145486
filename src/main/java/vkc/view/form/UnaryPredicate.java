/*
 * Tests whether a single object satisfies some condition.
 */
package vkc.view.form;

interface UnaryPredicate {
    boolean execute(Object obj);
}
