package com.valrevex.drv6tools.common.utilities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lines are split on every comma with no quote handling, so a quoted value containing a comma
 * becomes several values.
 */
public class drCSVFileUtility {

    /**
     * Simple CSV reader and writer holding the lines and comma separated values of a CSV file
     */

        String fileName;
        /**
         * Lines and their values are kept in the same order, one value list per non-empty line.
         */
        ArrayList<String> lines=new ArrayList<>();
        ArrayList<ArrayList<String>> fullValues=new ArrayList<>();

    public drCSVFileUtility(String FileName){
        fileName=FileName;
    }

    /**
     * Reads the non-empty lines of the CSV and their comma separated values
     * @throws drApplicationException throws drApplicationException when the file is not found or cannot be read
     */
    public void ReadFile() throws drApplicationException {

        BufferedReader br = null;

        try {

            String line;

            br = new BufferedReader(new FileReader(fileName));

            while ((line = br.readLine()) != null) {
                if (line!=null && !line.isEmpty()){
                    lines.add(line);
                    // use comma as separator
                    ArrayList<String> lineValues = new ArrayList<String>();
                    // split drops trailing empty strings, so "a,b,," gives only two values.
                    lineValues.addAll( Arrays.asList(line.split ("[,]") ));
                    fullValues.add(lineValues);
                }

            }

        } catch (FileNotFoundException e) {
            throw new drApplicationException("File Not Found: " + getFileName(), e);
        } catch (IOException e) {
            throw new drApplicationException("Problem occured reading file " + e.getMessage(), e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    // Throwing from finally replaces any exception already raised in the try
                    // block.
                    throw new drApplicationException("Problem occured closing file " + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Sets the filename where CSV is
     * @param newFileName the filename of the CSV file
    */
    public void setFileName(String newFileName) {
        fileName=newFileName;
    }

    /**
     * Gets the filename where the CSV is
     * @return returns the filename
     */
    public String getFileName(){
        return fileName;
    }

    /**
     * Gets the lines read from the CSV file
     * Empty and null lines will be excluded
     * @return arraylist of the lines as strings
     */

    public ArrayList getFileLineValues(){
        return lines;
    }

    /**
     * Gets the ArrayList of Arraylist of values as string from the CSV file
     * @return string arraylist of string arraylist
     */
    public ArrayList<ArrayList<String>> getFullValues(){
        return fullValues;
    }

    /**
     * Gets the Map by first line used as Key and the following rows as values
     * @return ArrayList<Map<String,String>> returns a list of hashmap in which each item in the arraylist is a hashmap
     */
    public ArrayList<HashMap<String,String>> getFullValuesAsMap(){

        // The first line is the header; each later line maps header name to value by position.
        ArrayList<HashMap<String,String>> listOfMaps = new ArrayList();
        ArrayList<String> keyValues=new ArrayList<>();

        boolean firstEntry = true;

        for (ArrayList<String> arrayList: fullValues){

            if (firstEntry){
                keyValues=arrayList;
                firstEntry=false;
                continue;
            }

            HashMap<String,String> entry = new HashMap();

            for (int i = 0; i < arrayList.size(); i++) {
                // A row with more values than the header throws IndexOutOfBoundsException; fewer
                // values just leave those keys out, and duplicate header names keep the last
                // value.
                entry.put(keyValues.get(i), arrayList.get(i));
            }

            listOfMaps.add(entry);

        }

        return listOfMaps;

    }

    /**
     * Writes the data in ArrayList<ArrayList<String>> to the filename
     * @param outputData the data to output
     * @throws drApplicationException throws drApplicationException
     */
    public void WriteToFile(ArrayList<ArrayList<String>> outputData) throws drApplicationException {

        try {
            StringBuilder strBuilder = new StringBuilder();
            // Writing starts from a new file, so any existing content at the path is replaced.
            BufferedWriter out = new BufferedWriter(new FileWriter(getFileName()));

            char stringDelimiter = ',';

            for (ArrayList<String> arrayList: outputData){

                for (String value: arrayList){

                    // Commas and newlines in values are replaced so each value stays in one field
                    // of one line; every value, including the last in a row, is followed by a
                    // comma.
                    value=value.replace(stringDelimiter,';'); //replace commas in values with ;
                    value=value.replace('\n',' '); //replace new line char with space
                    out.write(value);

                    out.write(stringDelimiter);

                }

                // Writes a character code of 10, a line feed, to end the row.
                out.write(10); //writes a line break

            }

            out.write(strBuilder.toString());
            out.close();

        } catch (IOException e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }

}
