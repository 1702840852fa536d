/*
 * Checks a customer's name and postal address, throwing a localized CustomerInfoValidateException
 * at the first rule that fails. validateFields picks the company or private-person path, passes
 * the resulting name to checkName, then checks the address fields in a fixed order. The nested
 * message interface supplies the texts.
 */
package com._1c.license.activator.data;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import org.apache.commons.lang3.StringUtils;

public class CustomerInfoValidator {

	private final CustomerInfo customerInfo;

	public CustomerInfoValidator(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * Returns true on success and otherwise throws, so it never returns false. Any non-empty
	 * enterprise selects the company path, even one holding only spaces, which checkName then
	 * rejects for having no letters.
	 */
	public boolean validateFields() throws CustomerInfoValidateException {

		boolean isCompany = (customerInfo.getEnterprise() != null) && (!customerInfo.getEnterprise().isEmpty());
		if (!isCompany) {
			// At least two of first, last and middle name must be non-blank. They are joined with
			// single spaces in that order: first "Li" and last "Wu" give "Li Wu", which then fails
			// checkName with only four letters.
			int cnt = 0;
			StringBuilder sb = new StringBuilder();
			if ((customerInfo.getFirstName() != null) && !StringUtils.isWhitespace(customerInfo.getFirstName())) {
				sb.append(customerInfo.getFirstName());
				cnt++;
			}
			if ((customerInfo.getLastName() != null) && !StringUtils.isWhitespace(customerInfo.getLastName())) {
				if (!StringUtils.isWhitespace(sb.toString()))
					sb.append(" ");
				sb.append(customerInfo.getLastName());
				cnt++;
			}
			if ((customerInfo.getMiddleName() != null) && !StringUtils.isWhitespace(customerInfo.getMiddleName())) {
				if (!StringUtils.isWhitespace(sb.toString()))
					sb.append(" ");
				sb.append(customerInfo.getMiddleName());
				cnt++;
			}
			if (cnt < 2)
				throw new CustomerInfoValidateException(IMessagesList.Messages.empty_username());

			if (!checkName(sb.toString())) {
				throw new CustomerInfoValidateException(IMessagesList.Messages.empty_username());
			}

		} else
			if (!checkName(customerInfo.getEnterprise()))
				throw new CustomerInfoValidateException(IMessagesList.Messages.empty_enterprise());

		if ((customerInfo.getCountry() == null) || StringUtils.isWhitespace(customerInfo.getCountry()))
			throw new CustomerInfoValidateException(IMessagesList.Messages.empty_country());
		if ((customerInfo.getZipCode() == null) || StringUtils.isWhitespace(customerInfo.getZipCode()))
			throw new CustomerInfoValidateException(IMessagesList.Messages.empty_zip());
		if ((customerInfo.getTown() == null) || StringUtils.isWhitespace(customerInfo.getTown()))
			throw new CustomerInfoValidateException(IMessagesList.Messages.empty_town());

		if ((customerInfo.getStreet() == null) || StringUtils.isWhitespace(customerInfo.getStreet()))
			throw new CustomerInfoValidateException(IMessagesList.Messages.empty_street());

		// The number rule passes if any one of house, building or room is filled in.
		if (((customerInfo.getHouse() == null) || StringUtils.isWhitespace(customerInfo.getHouse()))
				&& ((customerInfo.getBuilding() == null) || StringUtils.isWhitespace(customerInfo.getBuilding()))
				&& ((customerInfo.getRoom() == null) || StringUtils.isWhitespace(customerInfo.getRoom())))
			throw new CustomerInfoValidateException(IMessagesList.Messages.empty_number());

		return true;
	}

	/**
	 * Accepts a value of at least five characters holding at least five letters, and rejects a run
	 * of four or more identical letters, compared case-sensitively: "Annnna" fails at the fourth
	 * n. A space resets the run count, so "aaa aaa" passes; other non-letters neither count nor
	 * reset the run.
	 */
	private boolean checkName(String value)
	{
		if ((value == null) || value.length() < 5)
			return false;
		char[] words = value.toCharArray();
		int cnt = 0;
		char prev = 0;
		int dupCnt = 0;
		for (char current : words) {
			if (StringUtils.isAlpha(String.valueOf(current))) {
				if (current != prev) {
					prev = current;
					dupCnt = 1;
				} else
					if (++dupCnt > 3)
						return false;
				cnt++;
			} else
				if (current == ' ')
					dupCnt = 0;
		}
		if (cnt < 5)
			return false;

		return true;
	}

	@Localizable
	interface IMessagesList
	{
		/**
		 * Created once by LocalizableFactory; each DefaultString annotation gives that message's
		 * default text.
		 */
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Invalid user name.")
		public String empty_username();

		@DefaultString("Invalid company name. Enter the full company name.")
		public String empty_enterprise();

		@DefaultString("The country name is empty.")
		public String empty_country();

		@DefaultString("The ZIP code is empty.")
		public String empty_zip();

		@DefaultString("The town name is empty.")
		public String empty_town();

		@DefaultString("The street name is empty.")
		public String empty_street();

		@DefaultString("The house, building, and apartment fields are empty.")
		public String empty_number();

	}
}
