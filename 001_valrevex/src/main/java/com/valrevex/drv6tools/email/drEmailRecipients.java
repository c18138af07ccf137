package com.valrevex.drv6tools.email;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Recipient list that rejects null entries, malformed addresses and addresses already added,
 * ignoring case.
 */
public class drEmailRecipients extends ArrayList<drEmailRecipient> {

	private ArrayList<String> addedEmailAddress;

	@Override
	public boolean add(drEmailRecipient e) {
		if(e==null)
			return false;

		if(checkList(e.getEmailAddress()) )
			return super.add(e);

		return false;
	}

	/**
	 * Records the lower-cased address as added whenever it passes, so a second add of the same
	 * address is refused.
	 */
	private boolean checkList(String emailAddress)
	{
		boolean passedChecks = true;

		if(emailAddress==null || emailAddress.isEmpty())
			passedChecks = false;

		else {

			// Only checks for one '@' with non-whitespace on both sides, e.g. "a@b" passes and "a
			// b@c" fails.
			if( !emailAddress.matches("^\\S+@\\S+$") )
				passedChecks = false;

			else{
				emailAddress = emailAddress.toLowerCase();

				//Add email to list of confirmed emails only if it is not already in the list
				if( !getAddedEmailAddress().contains(emailAddress)){
					getAddedEmailAddress().add(emailAddress);
				}
				else
					passedChecks = false;
			}
		}
		return passedChecks;
	}

	private ArrayList<String> getAddedEmailAddress(){
		if(addedEmailAddress == null){
			addedEmailAddress = new ArrayList<String>();
		}
		return addedEmailAddress;
	}

	//Builds the list of InternetAddress used to set the recipients of an email
	InternetAddress[] getRecipients(ArrayList<String> alreadyAddedEmailAddresses) throws drApplicationException {
		// An empty list returns null rather than an empty array.
		if(!isEmpty()){

			// filter out any repetitions
			drEmailRecipients filteredList = new drEmailRecipients();
			for(drEmailRecipient emailRecipient : this)	{
				// This match is case-sensitive, unlike the checks in add.
				if(!alreadyAddedEmailAddresses.contains(emailRecipient.getEmailAddress())){
					filteredList.add(emailRecipient);
					alreadyAddedEmailAddresses.add(emailRecipient.getEmailAddress());
				}
			}

			//Now create internet address array that can be used to set recipients of email
			InternetAddress[] recipients = new InternetAddress[filteredList.size()];
			InternetAddress recipient;
			int i= 0;
			for(drEmailRecipient emailRecipient : filteredList)	{

				//set "friendly" email recipient. i.e. show user rather than just the email address.
				if(emailRecipient.getDisplayName()!=null && !emailRecipient.getDisplayName().isEmpty())
				{
					try {
						recipient = new InternetAddress( emailRecipient.getEmailAddress(), emailRecipient.getDisplayName() );
					} catch (UnsupportedEncodingException ex) {
						// If the display name cannot be encoded, the bare address is used instead.
						try {
							recipient = new InternetAddress( emailRecipient.getEmailAddress() );
						} catch (AddressException ex1) {
							throw new drApplicationException( "Problem occured settings email sender to " + emailRecipient.getEmailAddress() + ". Error: " + ex.getMessage(), ex1 );
						}
					}
				}
				else
				{
					try {
						recipient = new InternetAddress( emailRecipient.getEmailAddress() );
					} catch (AddressException ex) {
						throw new drApplicationException( "Problem occured settings email sender to " + emailRecipient.getEmailAddress() + ". Error: " + ex.getMessage(), ex );
					}
				}

				// add recipient to array
				recipients[i] = recipient;
				i++;
			}
			return recipients;
		}
		return null;
	}
}
