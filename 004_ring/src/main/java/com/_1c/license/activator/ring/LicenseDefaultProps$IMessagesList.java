/*
 * Declares the activator's command-line texts as abstract methods on one localisable interface.
 * Callers read them through INSTANCE, which LocalizableFactory builds from this interface. Each
 * @DefaultString is a java.text.MessageFormat pattern, so {0} and {1} take the method arguments,
 * and a doubled apostrophe prints as one. The tests show the groups in use: command descriptions
 * head the --help output, parameter texts follow each option, success lines go to stdout, and the
 * *_exception headlines start the error output.
 */
package com._1c.license.activator.ring;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface LicenseDefaultProps$IMessagesList
{
	/**
	 * Created once when the interface is initialised and shared by every caller.
	 */
	static final LicenseDefaultProps$IMessagesList INSTANCE = LocalizableFactory.create(LicenseDefaultProps$IMessagesList.class);

	/**
	 * The description_* texts open the --help output of the matching command. For remove, the
	 * output starts with "Removes a license from the license folder." The doubled apostrophe below
	 * prints as "computer's".
	 */
	@DefaultString("Prepares an activation request from the customer data and this computer''s hardware.")
	public abstract String description_prepare();

	@DefaultString("Sends an activation request to the licensing center and gets its response.")
	public abstract String description_acquire();

	@DefaultString("Generates a license from an activation request and the licensing center''s response.")
	public abstract String description_generate();

	@DefaultString("Puts a license into the license folder.")
	public abstract String description_put();

	@DefaultString("Lists the names (pin-serial) of the licenses in the license folder.")
	public abstract String description_list();

	@DefaultString("Gets a license from the license folder.")
	public abstract String description_get();

	@DefaultString("Shows the customer and product data of a license.")
	public abstract String description_info();

	@DefaultString("Checks a license against this computer''s hardware and its signature.")
	public abstract String description_validate();

	@DefaultString("Removes a license from the license folder.")
	public abstract String description_remove();

	/**
	 * {0} takes a parameter description and {1} a parameter name without its leading dashes.
	 */
	@DefaultString("{0} Without --{1} it is read from the standard input.")
	public abstract String use_system_in(String description, String param);

	/**
	 * Appended to a parameter description. The put help shows "License file. Read from the
	 * standard input".
	 */
	@DefaultString("{0} Read from the standard input if not given.")
	public abstract String maybe_system_in(String description);

	/**
	 * Prompts printed before standard input is read. Ctrl+D ends the input because reading
	 * continues until end of stream.
	 */
	@DefaultString("Waiting for the standard input (end it with Ctrl+D):")
	public abstract String waiting_system_in();

	@DefaultString("Enter the PIN code (end it with Ctrl+D):")
	public abstract String in_wait_pin();

	/**
	 * Parameter help texts. Help prints each one after the option, as in "  --path: License folder
	 * (default: the system license folder).".
	 */
	@DefaultString("License folder (default: the system license folder).")
	public abstract String path();

	@DefaultString("License name (pin-serial).")
	public abstract String license_name();

	@DefaultString("Activation request file.")
	public abstract String file_request();

	@DefaultString("Licensing center response file.")
	public abstract String file_response();

	@DefaultString("License file.")
	public abstract String file_license();

	@DefaultString("Remove every copy of the license.")
	public abstract String remove_all();

	/**
	 * Texts for the customer options that prepare accepts. Tests pass them as --first-name,
	 * --company, --zip-code and so on.
	 */
	@DefaultString("Customer''s first name.")
	public abstract String firstname();

	@DefaultString("Customer''s middle name.")
	public abstract String middlename();

	@DefaultString("Customer''s last name.")
	public abstract String lastname();

	@DefaultString("Customer''s e-mail.")
	public abstract String email();

	@DefaultString("Company name, for a company.")
	public abstract String enterprise();

	@DefaultString("Country.")
	public abstract String country();

	@DefaultString("ZIP code.")
	public abstract String zipCode();

	@DefaultString("Region.")
	public abstract String state();

	@DefaultString("District.")
	public abstract String area();

	@DefaultString("Town.")
	public abstract String town();

	@DefaultString("Street.")
	public abstract String street();

	@DefaultString("House.")
	public abstract String house();

	@DefaultString("Building.")
	public abstract String building();

	@DefaultString("Apartment.")
	public abstract String apartment();

	@DefaultString("Serial number of the product.")
	public abstract String serial();

	@DefaultString("PIN code.")
	public abstract String pin();

	@DefaultString("Previous PIN code, for a repeated activation.")
	public abstract String previousPin();

	/**
	 * The tests pass --force with prepare so that missing hardware data does not stop request
	 * creation.
	 */
	@DefaultString("Warn about missing hardware data instead of stopping.")
	public abstract String force();

	/**
	 * Success lines written to stdout. prepare prints "The activation request is written." as its
	 * last line.
	 */
	@DefaultString("The activation request is written.")
	public abstract String prepare_ok();

	@DefaultString("The licensing center''s response is written.")
	public abstract String response_ok();

	@DefaultString("The license is written.")
	public abstract String license_received();

	@DefaultString("The license is added.")
	public abstract String license_added();

	/**
	 * {0} is the license name in pin-serial form, shown inside quotes, for example
	 * "333-8100000002".
	 */
	@DefaultString("The license \"{0}\" is removed.")
	public abstract String license_removed(String name);

	/**
	 * Printed after a failure headline on the same line, separated by a space: "Cannot show the
	 * license. The license is not found.".
	 */
	@DefaultString("The license is not found.")
	public abstract String license_not_found();

	@DefaultString("The text is not a license.")
	public abstract String license_incorrect();

	/**
	 * One variant names the license; the other is for a license checked without a name.
	 */
	@DefaultString("The license \"{0}\" is valid.")
	public abstract String license_correct(String name);

	@DefaultString("The license is valid.")
	public abstract String license_unknow_correct();

	/**
	 * Printed alone on stderr when validate finds the hardware matching but the signature failing;
	 * the command exits with code 2.
	 */
	@DefaultString("The license signature is not valid.")
	public abstract String digest_error();

	/**
	 * In the validate output the {0} argument begins with a line break and lists one tab-indented
	 * "name: value" line per part.
	 */
	@DefaultString("Hardware added: {0}")
	public abstract String added(String parts);

	@DefaultString("Hardware removed: {0}")
	public abstract String removed(String parts);

	/**
	 * Headings and labels for info output. Each *_short label prints as "Label: value", and fields
	 * the license lacks get no line.
	 */
	@DefaultString("Customer")
	public abstract String customer_info();

	@DefaultString("First name")
	public abstract String firstname_short();

	@DefaultString("Middle name")
	public abstract String middlename_short();

	@DefaultString("Last name")
	public abstract String lastname_short();

	@DefaultString("E-mail")
	public abstract String email_short();

	@DefaultString("Company")
	public abstract String enterprise_short();

	@DefaultString("Country")
	public abstract String country_short();

	@DefaultString("ZIP code")
	public abstract String zipCode_short();

	@DefaultString("Region")
	public abstract String state_short();

	@DefaultString("District")
	public abstract String area_short();

	@DefaultString("Town")
	public abstract String town_short();

	@DefaultString("Street")
	public abstract String street_short();

	@DefaultString("House")
	public abstract String house_short();

	@DefaultString("Building")
	public abstract String building_short();

	@DefaultString("Apartment")
	public abstract String apartment_short();

	@DefaultString("Product")
	public abstract String box_info();

	@DefaultString("Description")
	public abstract String descr();

	@DefaultString("Release date")
	public abstract String release_date();

	@DefaultString("Serial number")
	public abstract String serial_short();

	@DefaultString("Code")
	public abstract String code();

	/**
	 * Failure headlines written to stderr. The cause follows either on the next line or after a
	 * space on the same line, depending on the command and error.
	 */
	@DefaultString("Cannot prepare the activation request.")
	public abstract String prepare_exception();

	@DefaultString("Cannot get the licensing center''s response.")
	public abstract String acquire_exception();

	@DefaultString("Cannot generate the license.")
	public abstract String generate_exception();

	@DefaultString("Cannot put the license.")
	public abstract String put_exception();

	@DefaultString("Cannot list the licenses.")
	public abstract String list_exception();

	@DefaultString("Cannot get the license.")
	public abstract String get_exception();

	@DefaultString("Cannot show the license.")
	public abstract String info_exception();

	@DefaultString("Cannot validate the license.")
	public abstract String validate_exception();

	@DefaultString("Cannot remove the license.")
	public abstract String remove_exception();
}
