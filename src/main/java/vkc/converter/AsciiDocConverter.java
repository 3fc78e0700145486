package vkc.converter;

/**
 * Konvertierer für .ASCII Dokumente.
 */
public class AsciiDocConverter extends DocConverter {
}
