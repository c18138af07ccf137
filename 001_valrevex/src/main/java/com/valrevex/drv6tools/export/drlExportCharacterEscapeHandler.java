/*
 * Plugs into the JAXB marshaller as its escape handler, rewriting each chunk of text through a
 * character-to-replacement map. The constructor fills that map with the five XML entities plus
 * newline, and the populate methods can merge in extra entries. escape() then writes a chunk
 * starting with a CDATA opener as it is; otherwise it swaps mapped characters, writes non-ASCII as
 * hex references and passes other characters through unchanged.
 */
package com.valrevex.drv6tools.export;

import com.sun.xml.bind.marshaller.CharacterEscapeHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;

public final class drlExportCharacterEscapeHandler implements CharacterEscapeHandler
{
	private boolean forceEscapeCharacters = false;
	private HashMap<Character,String> escapeCharacterReplacementValues;
	private String relativeToDirectory;
	
	/**
	 * Filling the extended list here means a new handler already escapes the five entities and
	 * newline before any setter is called.
	 */
	public drlExportCharacterEscapeHandler()
	{
		populateExtendedEscapeCharacterList();
	}

	public String getRelativeToDirectory() {
		return relativeToDirectory;
	}

	public void setRelativeToDirectory(String relativeToDirectory) {
		this.relativeToDirectory = relativeToDirectory;
	}

	/**
	 * Created lazily and returned as the live map, so entries put through this getter change what
	 * escape() writes.
	 */
	public HashMap<Character, String> getEscapeCharacterReplacementValues() {
		if (escapeCharacterReplacementValues == null)
		{
			escapeCharacterReplacementValues = new HashMap<Character, String>();
		}
		return escapeCharacterReplacementValues;
	}

	public void setEscapeCharacterReplacementValues(HashMap<Character, String> escapeCharacterReplacementValues) {
		this.escapeCharacterReplacementValues = escapeCharacterReplacementValues;
	}

	public boolean isForceEscapeCharacters() {
		return forceEscapeCharacters;
	}

	public void setForceEscapeCharacters(boolean forceEscapeCharacters) {
		this.forceEscapeCharacters = forceEscapeCharacters;
	}

	public void populateStandardEscapeCharacterList() {
		populateStandardEscapeCharacterList(null);
	}
		    
	/**
	 * Extras are merged after the five defaults, so an extra entry for one of those characters
	 * replaces its default, for example mapping '<' to "&#60;".
	 */
	public void populateStandardEscapeCharacterList(HashMap<Character,String> extraEscapeCharacter) {
		// xML default characters
		getEscapeCharacterReplacementValues().put('"',	"&quot;");	// Double Quotation Mark
		getEscapeCharacterReplacementValues().put('\'',	"&apos;");	// Single Quotation Mark
		getEscapeCharacterReplacementValues().put('<',	"&lt;");	// Less-than Sign
		getEscapeCharacterReplacementValues().put('>',	"&gt;");	// Greater-than Sign
		getEscapeCharacterReplacementValues().put('&',	"&amp;");	// Ampersand

		
		// Merge in any extra characters
		if (extraEscapeCharacter != null && !extraEscapeCharacter.isEmpty())
		{
			for (Character character : extraEscapeCharacter.keySet()) {
				String replacement = extraEscapeCharacter.get(character);
				
				getEscapeCharacterReplacementValues().put(character, replacement);
			}
		}
		
	}
	public void populateExtendedEscapeCharacterList() {
		populateExtendedEscapeCharacterList(null);
	}
    /**
     * Extras are merged before the newline entry is put, so an extra mapping for '\n' is
     * overwritten by "&#xA;".
     */
    public void populateExtendedEscapeCharacterList(HashMap<Character,String> extraEscapeCharacter) {
		populateStandardEscapeCharacterList(extraEscapeCharacter);

		getEscapeCharacterReplacementValues().put('&',	"&amp;");	// Ampersand
		
		// All html new lines
		getEscapeCharacterReplacementValues().put('\n',	"&#xA;");	// New Line
    }

    public void escape(char[] buf, int start, int len, boolean isAttValue, Writer out) throws IOException {
        
        boolean isCDATA = false;
        // Compares the nine characters from start with "<![CDATA[" and, on a match, writes the
        // whole chunk without any replacement.
        if (len > start + 9)
        {
			char[] cdataArrayChars = new char[] {'<','!','[','C','D','A','T','A','['};
			char[] testArrayChars = Arrays.copyOfRange(buf, start, start+9);
        	isCDATA = Arrays.equals(cdataArrayChars, testArrayChars);
        }
       
    	if (isCDATA)
    	{
            for (int i = start; i < (start + len); i++) {
                Character ch = buf[i];
                out.write(ch);
            }
    	}
    	else
    	{
            for (int i = start; i < (start + len); i++) {
                Character ch = buf[i];
                
                // A mapped newline is replaced only in attribute values, because XML parsers turn
                // a literal newline in an attribute into a space; in element text it is written as
                // is.
                if (getEscapeCharacterReplacementValues().containsKey(ch) &&
                		(isAttValue || !ch.equals('\n')))
        				{
                	String replacementValue = getEscapeCharacterReplacementValues().get(ch);
                    out.write(replacementValue);
                } else {
                	// Every character above 0x7F becomes a hex reference, for example 'é' (0xE9)
                	// gives "&#xe9;". A surrogate pair gives one reference for its whole code
                	// point.
                	if (ch > '\u007F')
                	{	

                        // Bounding by start + len keeps a high surrogate at the end of the chunk
                        // from reading past it; it is then written as its own value.
                        int codePoint = Character.codePointAt(buf, i, start + len);
                        out.write("&#x");
                        out.write(Integer.toHexString(codePoint));
                        out.write(";");
                        // For a surrogate pair such as U+1F600, charCount is 2, so i skips the low
                        // surrogate already included in the reference.
                        i += Character.charCount(codePoint) - 1;
                	}
                	else
                	{
                        out.write(ch);
                	}
                	
                }
            }
    	}
    }

}
