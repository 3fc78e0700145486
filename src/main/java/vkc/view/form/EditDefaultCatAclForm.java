package vkc.view.form;

/**
 * Form for editing the ACL of the default category.
 */
public class EditDefaultCatAclForm extends EditCatAclForm {
}
