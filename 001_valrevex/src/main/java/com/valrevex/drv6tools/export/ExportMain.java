/*
 * Builds lists of export entries in several ways and prints the XML text that
 * drlExportManager.marshal produces for each, as a demonstration driver. main makes one instance
 * and calls three methods in a fixed sequence: the first reads an XML file back through unmarshal,
 * the second builds an entry from a business object looked up through a context, and the third
 * assembles objects and relationships by hand through ObjectFactory. Each method creates its own
 * manager and factory, so no state passes between them. Each also catches any exception and prints
 * it, so a failure in one method does not stop the ones after it.
 */
package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import java.io.FileInputStream;

/**
 * Has no fields; every method builds everything it uses locally, so the three demo methods do not
 * depend on one another's results.
 */
public class ExportMain 
{
	/**
	 * Ignores args and runs the three demos one after another, so their printed blocks appear on
	 * standard output in this order: file round trip, business-object entry, then the hand-built
	 * scenarios.
	 */
	public static void main (String[] args) {
       
    	// An instance is needed because the demo methods are instance methods, although none of
    	// them reads or writes instance state.
    	ExportMain exp = new ExportMain();
		exp.FillDataUsingFile();
    	exp.FillDataUsingObjects();
    	exp.FillData();
    	
    	
    }
    
    /**
     * Round-trips an existing settings file: unmarshal turns the file into an export list, and
     * marshal turns that list back into XML, which is printed under a heading. If the file cannot
     * be opened, the FileInputStream constructor throws before anything is printed. The catch
     * below then prints only the exception text and the method returns.
     */
    public void FillDataUsingFile(){
    	
    	
	     try {
	    	 
	    	 FileInputStream inputStream;
	    	 drlExportObjects registerObjects;
	    	 
			 // The path is an absolute literal, so the file has to exist at exactly that location
			 // on the machine running the demo, or this line throws FileNotFoundException.
			 inputStream = new FileInputStream( "E:\\temp\\drV6Tools Demo - ImportDRV6ToolsSettings.xml" );
		     drlExportManager expManager = new drlExportManager();
     		 // Unmarshal reads the whole stream into an export object list that is printed below
     		 // as the XML marshal makes of it.
     		 registerObjects = expManager.unmarshal( inputStream ); 
		     
	 		 System.out.print( "TEST OBJECT DETAILS" );
	         System.out.print("\n");
	         
	         // Printing the marshalled form of what was just unmarshalled lets the output be
	         // compared with the input file, to see which content the manager writes back for what
	         // it read.
	         System.out.print( expManager.marshal( registerObjects ) );
	         System.out.print("\n");
		 
	     } catch (Exception e) {
			 // Only toString is printed, with no stack trace, so the output names the exception
			 // type and message but not the line that failed.
			 System.out.println( e.toString() );
		 }
     	 
    	
    }
    
     /**
      * Builds a one-entry list from a business object identified by its dotted id instead of from
      * set fields. Extended escaping is switched on before marshal, and the result is printed
      * under the same heading that the file demo uses.
      */
     public void FillDataUsingObjects()
     {
    	 
         
         // The factory supplies the empty list container; entries are added to it afterwards
         // through AddObject.
         ObjectFactory objectFactory = new ObjectFactory();
		     	 
         try {
        	 
        	 drlExportObjects     registerObjects;
        	 drlExportObject      registerObject;
        	 
		     drlExportManager expManager = new drlExportManager();
		     // The list starts empty and receives only the single entry created below.
		     registerObjects = objectFactory.createDrlExportObjects();
		     
		     //Build the export object from an existing business object
		     drContext drContext1 = new drContext("http://localhost:8080/enovia/", "Test Everything", "", "", "", false, false, false);
		     // The dotted string identifies the business object under drContext1, and
		     // createExportObject reads its data from that object.
		     drBusinessObject drBusObj = new drBusinessObject(drContext1, "63664.15894.43952.17681");
		     // The integer 0 is passed here, whereas FillData sets levels on entries as strings
		     // through setLevel.
		     registerObject = expManager.createExportObject(0, drBusObj);
		     // Without this call the entry would be created but not included, and marshal would
		     // print an empty list.
		     registerObjects.AddObject(registerObject);
		     
		     // Both escaping settings are applied before marshal, which is the call that produces
		     // text, so the printed XML reflects the extended character list and the forced
		     // escaping.
		     expManager.populateExtendedEscapeCharacterList();
		     expManager.setForceEscapeCharacters(true);
		 
		     String allStuff = expManager.marshal( registerObjects ); 
		     System.out.print( "TEST OBJECT DETAILS" );
	         System.out.print("\n");
	         
	         System.out.print( allStuff );
	         System.out.print("\n");
		 
	     } catch (Exception e) {
			 // As in the file demo, only the exception text is printed and the method ends, so a
			 // lookup or marshal failure skips the printing.
			 System.out.println( e.toString() );
		 }
     	 
     	 
    	
    }
    
     /**
      * Runs eight scenarios. Each one starts from a fresh list from the factory, fills it with
      * objects, relationships or both, and marshals and prints it under its own heading. Together
      * they show single and multiple object entries, relationship-only entries, and the same
      * four-link EBOM structure written twice: once as a flat list of relationships, and once with
      * the relationships nested inside their parent objects. All eight share one manager, so the
      * escaping set at the start applies to every marshal.
      */
     public void FillData()
     {
    	 
         
         ObjectFactory objectFactory = new ObjectFactory();
		     	 
         try {
        	 
        	 drlExportObjects     registerObjects;
        	 drlExportObject      registerObject;
        	 drlExportRelationship registerRelationship;
		 
		     drlExportManager expManager = new drlExportManager();
		     		     
		     // Set once here, before the first marshal, so every scenario below is written with
		     // the extended escape list and forced escaping.
		     expManager.populateExtendedEscapeCharacterList();
		     expManager.setForceEscapeCharacters(true);
		     
		     // A new list for each scenario keeps earlier entries out of later output, because
		     // nothing is ever removed from a list once added.
		     registerObjects     = objectFactory.createDrlExportObjects();

		     //Register a single object we need to create this object type
		     registerObject  = objectFactory.createDrlExportObject();
		     // The level is a string. This standalone entry uses "0", while the EBOM scenarios
		     // further down number their entries 1 to 3 from the top assembly.
		     registerObject.setLevel("0");
		     registerObject.setType("SEMI Material");
		     // The name holds double quotes, angle brackets and spaces, all characters that XML
		     // text cannot carry literally, so the printed output shows how marshal writes them
		     // with escaping forced on.
		     registerObject.setName("44\" 18 \"3-526-0 < > 000");
		     registerObject.setDescription("Test description");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     // The description attribute embeds newline characters, a second case for the escaping
		     // settings, next to the plain description passed to setDescription above.
		     registerObject.AddAttributeValue("description", "SUBSTRATE-TEMP \n COMP I/P \n adsadasasasa" );
		     registerObjects.AddObject(registerObject);		 
		     
		     // allStuff holds the whole XML text for the list, and it is printed only after the
		     // heading line.
		     String allStuff = expManager.marshal( registerObjects ); 
		     System.out.print( "SINGLE OBJECT REGISTER/CREATE" );
	         System.out.print("\n");
	         
	         System.out.print( allStuff );
	         System.out.print("\n");

		     registerObjects     = objectFactory.createDrlExportObjects();
		     // This scenario lists relationships without any object entries. Each end is named by
		     // type, name and revision strings instead of by an export object.
		     registerRelationship = objectFactory.createDrlExportRelationship();
		     
		     //add and edit existing relationships
		     registerRelationship.setFromType("SEMI Material");
		     registerRelationship.setFromName("6900609");
		     // Revisions are passed as empty strings here, not left unset.
		     registerRelationship.setFromRevision("");
		     registerRelationship.setToType("SEMI Part");
		     registerRelationship.setToName("9003609");
		     registerRelationship.setToRevision("");
		     registerRelationship.setRelationshipType("EBOM Relationship");
		     // Only this scenario sets an operation. The object entries and the EBOM relationships
		     // further down call no setOperation.
		     registerRelationship.setOperation("UPDATE");
		     // Quantity is passed as a string like every other attribute value; "1" here.
		     registerRelationship.AddAttributeValue("Quantity", "1" );

		     registerObjects.AddRelationship(registerRelationship);
		     
		     registerRelationship.setFromType("SEMI Part");
		     registerRelationship.setFromName("6900609");
		     registerRelationship.setFromRevision("");
		     registerRelationship.setToType("Compoennt");
		     registerRelationship.setToName("2412142332");
		     registerRelationship.setToRevision("1");
		     registerRelationship.setRelationshipType("EBOM Relationship");
		     registerRelationship.setOperation("UPDATE");
		     registerRelationship.AddAttributeValue("Quantity", "5" );

		     registerObjects.AddRelationship(registerRelationship);
		     
		     // The list printed here holds relationships only, so this output shows the
		     // relationship layout without surrounding object entries.
		     allStuff = expManager.marshal( registerObjects ); 
		     System.out.print( "Relationships Only" );
	         System.out.print("\n");
	         
	         System.out.print( allStuff );
	         System.out.print("\n");

		     
		     // Four object entries go into one list. Unlike the single-object case, none of them
		     // sets a level.
		     registerObjects     = objectFactory.createDrlExportObjects();
		     registerObject  = objectFactory.createDrlExportObject();
		     
		     // Only this first entry of the four also calls setDescription; the other three carry
		     // their description solely as an attribute.
		     registerObject.setType("SEMI Material");
		     registerObject.setName("6900609");
		     registerObject.setDescription("Test description");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-ALUMINA ADS996" );
		     registerObjects.AddObject(registerObject);
		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setType("SEMI Material");
		     registerObject.setName("11113729");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "Substrate- Metallised alumina 2 x 2  x 0.015" );
		     registerObjects.AddObject(registerObject);
		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setType("SEMI Material");
		     registerObject.setName("1110202");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-OUTPUT X BAND LNA RH" );		
		     registerObjects.AddObject(registerObject);
		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setType("SEMI Material");
		     registerObject.setName("1113730");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-METALLISED Tan0.015");
		     registerObjects.AddObject(registerObject);

		     // The list now holds the four entries in the order they were added, and that order is
		     // what marshal receives.
		     allStuff = expManager.marshal( registerObjects ); 
		     System.out.print( "MULTPLE OBJECTS REGISTER/CREATE" );
	         System.out.print("\n");
	         
	         System.out.print( allStuff );
	         System.out.print("\n");
	         
		     // The update scenarios reuse the register entries' type, name, revision and policy,
		     // and add the full attribute set, ending with a "state" attribute.
		     registerObjects     = objectFactory.createDrlExportObjects();

		     //Update existing object
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setLevel("0");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("44183-526-0000");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-TEMP COMP I/P");
		     // Numeric values such as cost and weight are passed as text, "0.0", the same as the
		     // other attribute values.
		     registerObject.AddAttributeValue("Estimated Cost","0.0");
		     registerObject.AddAttributeValue("Lead Time","Unassigned");
		     registerObject.AddAttributeValue("Material Category","Metal");
		     registerObject.AddAttributeValue("Production Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Service Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Target Cost","0.0");
		     registerObject.AddAttributeValue("Unit of Measure","EA (each)");
		     registerObject.AddAttributeValue("Weight","0.0");
		     registerObject.AddAttributeValue("Configuration Control","Config.Controlled");
		     registerObject.AddAttributeValue("ELV/RoHS Compliance","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Design Authority","ML=M/A-COM UK Products");
		     registerObject.AddAttributeValue("Material Group","ASSY=Assembly");
		     registerObject.AddAttributeValue("Leadfree Process Capable","N=Not Yet Reviewed");
		     // Remarks is passed with an empty value rather than left out of the attribute set.
		     registerObject.AddAttributeValue("Remarks","");
		     // The lifecycle state is sent as an ordinary attribute named "state", not through a
		     // setter on the entry.
		     registerObject.AddAttributeValue("state", "Initiated" );
		     registerObjects.AddObject(registerObject);
		     
		     // updateObjects holds the XML for the single updated entry, and is reused for the
		     // next two update outputs.
		     String updateObjects = expManager.marshal( registerObjects ); 
		     System.out.print( "SINGLE OBJECT UPDATE/APPROVE" );
	         System.out.print("\n");
	         
	         System.out.print( updateObjects );
	         System.out.print("\n");
		     
		     registerObjects     = objectFactory.createDrlExportObjects();
		     
		     // Same attribute set as the previous update, now for the entry named 6900609, again
		     // as a list of one.
		     registerObject   = objectFactory.createDrlExportObject();
		     
		     registerObject.setType("SEMI Material");
		     registerObject.setName("6900609");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-ALUMINA ADS996" );
		     registerObject.AddAttributeValue("Estimated Cost","0.0");
		     registerObject.AddAttributeValue("Lead Time","Unassigned");
		     registerObject.AddAttributeValue("Material Category","Metal");
		     registerObject.AddAttributeValue("Production Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Service Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Target Cost","0.0");
		     registerObject.AddAttributeValue("Unit of Measure","EA (each)");
		     registerObject.AddAttributeValue("Weight","0.0");
		     registerObject.AddAttributeValue("Configuration Control","Config.Controlled");
		     registerObject.AddAttributeValue("ELV/RoHS Compliance","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Design Authority","ML=M/A-COM UK Products");
		     registerObject.AddAttributeValue("Material Group","ASSY=Assembly");
		     registerObject.AddAttributeValue("Leadfree Process Capable","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Remarks","");
		     registerObject.AddAttributeValue("state", "Initiated" );
		     registerObjects.AddObject(registerObject);
		     
		     // The heading repeats the previous one, so the two single-object update outputs are
		     // told apart only by the entry names inside the XML.
		     updateObjects = expManager.marshal( registerObjects ); 
		     System.out.print( "SINGLE OBJECT UPDATE/APPROVE" );
	         System.out.print("\n");
	         
	         System.out.print( updateObjects );
	         System.out.print("\n");
		     
		     // Three entries with the full attribute set share one list, the multi-entry
		     // counterpart of the two single updates above.
		     registerObjects     = objectFactory.createDrlExportObjects();
		     registerObject  	 = objectFactory.createDrlExportObject();

		     registerObject.setType("SEMI Material");
		     registerObject.setName("11113729");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "Substrate- Metallised alumina 2 x 2  x 0.015" );
		     registerObject.AddAttributeValue("Estimated Cost","0.0");
		     registerObject.AddAttributeValue("Lead Time","Unassigned");
		     registerObject.AddAttributeValue("Material Category","Metal");
		     registerObject.AddAttributeValue("Production Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Service Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Target Cost","0.0");
		     registerObject.AddAttributeValue("Unit of Measure","EA (each)");
		     registerObject.AddAttributeValue("Weight","0.0");
		     registerObject.AddAttributeValue("Configuration Control","Config.Controlled");
		     registerObject.AddAttributeValue("ELV/RoHS Compliance","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Design Authority","ML=M/A-COM UK Products");
		     registerObject.AddAttributeValue("Material Group","ASSY=Assembly");
		     registerObject.AddAttributeValue("Leadfree Process Capable","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Remarks","");
		     registerObject.AddAttributeValue("state", "Initiated" );
		     registerObjects.AddObject(registerObject);
		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setType("SEMI Material");
		     registerObject.setName("1110202");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-OUTPUT X BAND LNA RH" );
		     registerObject.AddAttributeValue("Estimated Cost","0.0");
		     registerObject.AddAttributeValue("Lead Time","Unassigned");
		     registerObject.AddAttributeValue("Material Category","Metal");
		     registerObject.AddAttributeValue("Production Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Service Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Target Cost","0.0");
		     registerObject.AddAttributeValue("Unit of Measure","EA (each)");
		     registerObject.AddAttributeValue("Weight","0.0");
		     registerObject.AddAttributeValue("Configuration Control","Config.Controlled");
		     registerObject.AddAttributeValue("ELV/RoHS Compliance","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Design Authority","ML=M/A-COM UK Products");
		     registerObject.AddAttributeValue("Material Group","ASSY=Assembly");
		     registerObject.AddAttributeValue("Leadfree Process Capable","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Remarks","");
		     registerObject.AddAttributeValue("state", "Initiated" );
		     registerObjects.AddObject(registerObject);		     
		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setType("SEMI Material");
		     registerObject.setName("1113730");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     registerObject.AddAttributeValue("description", "SUBSTRATE-METALLISED Tan0.015");
		     registerObject.AddAttributeValue("Estimated Cost","0.0");
		     registerObject.AddAttributeValue("Lead Time","Unassigned");
		     registerObject.AddAttributeValue("Material Category","Metal");
		     registerObject.AddAttributeValue("Production Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Service Make Buy Code","Unassigned");
		     registerObject.AddAttributeValue("Target Cost","0.0");
		     registerObject.AddAttributeValue("Unit of Measure","EA (each)");
		     registerObject.AddAttributeValue("Weight","0.0");
		     registerObject.AddAttributeValue("Configuration Control","Config.Controlled");
		     registerObject.AddAttributeValue("ELV/RoHS Compliance","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Design Authority","ML=M/A-COM UK Products");
		     registerObject.AddAttributeValue("Material Group","ASSY=Assembly");
		     registerObject.AddAttributeValue("Leadfree Process Capable","N=Not Yet Reviewed");
		     registerObject.AddAttributeValue("Remarks","");
		     registerObject.AddAttributeValue("state", "Initiated" );

		     // Added only after its last attribute is set, matching the other entries, which are
		     // all complete before AddObject.
		     registerObjects.AddObject(registerObject);
		     
		     // The list holds three entries, each with sixteen attributes, in the order added.
		     updateObjects = expManager.marshal( registerObjects ); 
		     System.out.print( "MULTPLE OBJECTS UPDATE/APPROVE" );
	         System.out.print("\n");
	         
	         System.out.print( updateObjects );
	         System.out.print("\n");

		     //Register full object structure EBOM
	    	 
		     registerObjects      = objectFactory.createDrlExportObjects();
		     // Flat EBOM: the list receives only relationships. Each relationship holds its parent
		     // through AddFromObject and its child through AddToObject, and the parent objects
		     // themselves are never added to the list. The chain runs 44183-526-0000 at level 1 to
		     // 11113730 at level 2 to 6900609 at level 3, which has three children.
		     registerObject       = objectFactory.createDrlExportObject();
	    	 
		     // The parent object and its relationship carry the same level string, here "1".
		     registerObject.setLevel("1");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("44183-526-0000");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     
		     
		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("1");
		     registerRelationship.AddFromObject(registerObject);
		     // The five strings follow the order type, name, revision, policy and description, as
		     // the values here show, so the child needs no export object of its own.
		     registerRelationship.AddToObject("SEMI Material", "11113730", "1", "Development Part", "Substrate- Metallised + Tan alumina 2 x 2  x 0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "2" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 // The fractional quantity is kept as the exact string "0.020408", so no rounding
			 // happens on this side.
			 registerRelationship.AddAttributeValue("Quantity", "0.020408" );
		     registerObjects.AddRelationship(registerRelationship);
		 
		     
		     // The child of the previous link becomes the parent at the next level down: 11113730,
		     // now at level "2".
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setLevel("2");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("11113730");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("2");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "6900609", "", "Development Part", "SUBSTRATE-ALUMINA ADS996");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "1" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "1" );
		     registerObjects.AddRelationship(registerRelationship);		     
		     
		     
		     // The level-3 parent is one object instance shared by the three relationships that
		     // follow, each pointing at a different child.
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setLevel("3");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("6900609");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");

		     // Find numbers 1, 2 and 3 and quantities 10, 8 and 1 distinguish the three children
		     // of 6900609.
		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "11113729", "", "Development Part", "Substrate- Metallised alumina 2 x 2  x 0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "1" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "10" );
		     registerObjects.AddRelationship(registerRelationship);

		     // A new relationship instance is made for each child, so the list ends up with three
		     // separate entries rather than one entry changed three times.
		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "1110202", "1", "Development Part", "SUBSTRATE-OUTPUT X BAND LNA RH");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "2" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "8" );
		     registerObjects.AddRelationship(registerRelationship);

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "1113730", "1", "Development Part", "SUBSTRATE-METALLISED Tan0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "3" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "1" );
		     registerObjects.AddRelationship(registerRelationship);
		     
		     // The list holds four relationships and no object entries, so the printed structure
		     // is flat: levels 1 and 2 once each, level 3 three times.
		     String ebomObjects = expManager.marshal( registerObjects ); 
		     System.out.print( "EBOM Strucuture as flat single relationship objects list" );
	         System.out.print("\n");
	         
	         System.out.print( ebomObjects );
	         System.out.print("\n");

		     
			 //Register full object structure EBOM with relationships nested in the parent objects
			 registerObjects     = objectFactory.createDrlExportObjects();
			 // Nested EBOM: the same four links as above, but each relationship is attached to its
			 // parent object through registerObject.AddRelationship, and the objects go into the
			 // list. The list therefore holds three objects, and the level-3 object carries three
			 // relationships.
			 registerObject  = objectFactory.createDrlExportObject();

		     registerObject.setLevel("1");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("44183-526-0000");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");
		     
		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("1");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "11113730", "1", "Development Part", "Substrate- Metallised + Tan alumina 2 x 2  x 0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "2" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "0.020408" );
		     // The relationship is attached to its parent before the parent is added to the list,
		     // so the object already holds its relationship when it enters the list.
		     registerObject.AddRelationship(registerRelationship);
		     registerObjects.AddObject(registerObject);

		     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setLevel("2");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("11113730");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("2");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "6900609", "", "Development Part", "SUBSTRATE-ALUMINA ADS996");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "1" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "1" );
		     registerObject.AddRelationship(registerRelationship);
		     // The level-2 object joins the list right after its single relationship is attached,
		     // in the same pattern as level 1.
		     registerObjects.AddObject(registerObject);
			
			     
		     registerObject  = objectFactory.createDrlExportObject();
		     registerObject.setLevel("3");
		     registerObject.setType("SEMI Material");
		     registerObject.setName("6900609");
		     registerObject.setRevision("1");
		     registerObject.setPolicy("Development Part");

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "11113729", "", "Development Part", "Substrate- Metallised alumina 2 x 2  x 0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "1" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "10" );
		     // For the level-3 parent, three relationships are attached to one object before that
		     // object is added at the end.
		     registerObject.AddRelationship(registerRelationship);

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "1110202", "1", "Development Part", "SUBSTRATE-OUTPUT X BAND LNA RH");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "2" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "8" );
		     registerObject.AddRelationship(registerRelationship);

		     registerRelationship = objectFactory.createDrlExportRelationship();
		     registerRelationship.setLevel("3");
		     registerRelationship.AddFromObject(registerObject);
		     registerRelationship.AddToObject("SEMI Material", "1113730", "1", "Development Part", "SUBSTRATE-METALLISED Tan0.015");
		     registerRelationship.setRelationshipType("EBOM");
			 registerRelationship.AddAttributeValue("Usage", "Standard" );
			 registerRelationship.AddAttributeValue("Find Number", "3" );
			 registerRelationship.AddAttributeValue("Reference Designator", "" );
			 registerRelationship.AddAttributeValue("Source", "" );
			 registerRelationship.AddAttributeValue("Quantity", "1" );
		     registerObject.AddRelationship(registerRelationship);
		     
		     // Added only after all three relationships are attached, so it enters the list as one
		     // object carrying its three children.
		     registerObjects.AddObject(registerObject);
		     
		     // Comparing this output with the flat one shows the two layouts for the same four
		     // links: relationships inside their parents here, and a plain relationship list
		     // there.
		     ebomObjects = expManager.marshal( registerObjects ); 
		     System.out.print( "EBOM Strucuture as nested relationships inside the parent object" );
	         System.out.print("\n");
	         
	         System.out.print( ebomObjects );
	         System.out.print("\n");
	     } catch (Exception e) {
			 // Any exception from the factory, a setter or marshal ends FillData at that point.
			 // Scenarios already printed stay on the output; the remaining ones are skipped.
			 System.out.println( e.toString() );
		 }
     	 
    	
    }
     
    
}
