package vkc.view.form;

/**
 * Form of the copyright page; it carries no fields of its own.
 */
public final class CopyrightViewForm extends BasicActionForm {
}
