/*
 * Handles an XML Ajax request naming a class, a method and its params, calls that method by
 * reflection and writes its String result back as XML. execute parses the body with the lazily
 * built DocumentBuilder, collects the Context plus each params text into urlParameters, checks the
 * class against SERVICE_CLASSES and invokes a declared method whose name matches ignoring case.
 * The result is wrapped by createResponseDOM, marshalled with JAXB and streamed by
 * setResponseData, which needs the response Struts injects through setServletResponse.
 */
package com.valrevex.drv6tools.actions;

import com.valrevex.drv6tools.actions.common.drAjaxBase;
import com.valrevex.drv6tools.actions.common.drBaseAction;

import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletResponseAware;

public class drCascadeAjaxAction extends drBaseAction implements ServletResponseAware{

    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;
    private String className;
    private String methodName;
    /**
     * Arguments for Method.invoke: slot 0 is the Context, then one String per params element in
     * document order, so the target method's parameter count must match.
     */
    private Object[] urlParameters;
    private HttpServletResponse response;
    // The service classes that the pages may call through this action
    private static final List<String> SERVICE_CLASSES = Arrays.asList("com.valrevex.drv6tools.actions.cascade.drCascadeAjaxUtils");

    @Override
    public String execute() throws Exception
    {
        ArrayList<Object> argsArray = null;
        drAjaxBase responseDOM = null;
        HttpServletRequest request = ServletActionContext.getRequest();

        ServletInputStream inputStream = request.getInputStream();
        org.xml.sax.InputSource inputSource = new org.xml.sax.InputSource(inputStream);

        org.w3c.dom.Document document = getDocBuilder().parse(inputSource);
        org.w3c.dom.NodeList rootNodeList = document.getElementsByTagName("drAjaxBase");   

        // With several drAjaxBase elements, each pass overwrites className, methodName and
        // argsArray, so the last element decides the call.
        for(int temp = 0; temp < rootNodeList.getLength(); temp++)
        {		   
          org.w3c.dom.Node nNode = rootNodeList.item(temp);
          System.out.println("\nCurrent Element :" + nNode.getNodeName());

          if(nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
          {
            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
            setClassName(eElement.getAttribute("className"));
            setMethodName(eElement.getAttribute("methodName"));               
            org.w3c.dom.NodeList argsNodeList = eElement.getElementsByTagName("params");
            // The Context goes first also when the client sends no params
            argsArray = new ArrayList<>();
            argsArray.add(super.getContext());

            if(argsNodeList.getLength() > 0)
            {
              for(int i=0; i<argsNodeList.getLength(); i++)
              {                   
                org.w3c.dom.Element element = (org.w3c.dom.Element) argsNodeList.item(i);
                String argValue = element.getTextContent();
                  // Empty text is still added below, so a params element without text fills its
                  // slot with an empty String.
                  if(argValue != null && !argValue.isEmpty()){
                      // Line breaks arrive as the literal text &nbsp;: a space-newline pair is
                      // first collapsed to one space, then each &nbsp; becomes a newline, e.g. "a
                      // \nb&nbsp;c" becomes "a b\nc".
                      if (argValue.contains(" \n")){
                          argValue = argValue.replaceAll(" \n", " ");
                      }
                      if (argValue.contains("&nbsp;")){
                          argValue = argValue.replaceAll("&nbsp;", "\n");
                      }
                  }
                argsArray.add(argValue);
              } 
            }
          }
        }    

        try
        {               
          // Only names listed in SERVICE_CLASSES are loaded; any other name, including an empty
          // attribute, ends with "error" before reflection.
          if(!SERVICE_CLASSES.contains(getClassName()))
          {
            return "error";
          }
          Class myClass = Class.forName(getClassName());
          // The class needs a public no-argument constructor; a failure here reaches the outer
          // catch, which returns an empty result name.
          Object classObj = myClass.newInstance();		

          Method[] classMethods = myClass.getDeclaredMethods();

          // If the body had no drAjaxBase element, argsArray is still null here and the exception
          // is caught below, giving an empty result name.
          if(argsArray.size() > 0)
          {   
            setUrlParameters(argsArray.toArray());         
          }

          if(classMethods.length > 0)
          {
            // Only methods declared on the class itself are searched, and their order is
            // unspecified, so with overloads or names differing only in case the one picked is not
            // fixed.
            for (int i = 0; i < (classMethods.length); i++)
            {                    
              Method method = classMethods[i];
              String name = method.getName();

              if(name.equalsIgnoreCase(getMethodName()))
              {
                try
                {   
                  // The cast needs a String return; an exception from the call, a wrong argument
                  // count or another return type all land in the catch below.
                  String ret = ((String) method.invoke(classObj, getUrlParameters()));
                  responseDOM = createResponseDOM(ret, false, "");
                }
                catch(Exception e)
                {	
                  responseDOM = createResponseDOM("", true, ("Error occcured:" + e.toString()));
                  // This path returns before anything is written to the response body.
                  return "error";
                }
                String responseString = marshaller(responseDOM);
                setResponseData(responseString);
                return "success";
              }               
            }
            // No matching method name still yields "success", with nothing written.
            return "success";
          }
          else
          {
            return "";
          }
        }
        catch(Exception e)
        {               
          System.out.println(e.toString());
          return "";
        }
    }

    /**
     * Sets either the error flag and message or the return value, never both; the flag is the
     * String "true".
     */
    private drAjaxBase createResponseDOM(String XML, boolean errorOccured, String errorMsg)
    {
       drAjaxBase responseDOM = new drAjaxBase();

       if(errorOccured)
       {
         responseDOM.setErrorOccurred("true");
         responseDOM.setErrorMessage(errorMsg);
       }
       else
       {
         responseDOM.setReturnValue(XML);
       }
       return responseDOM;
    }

    private String marshaller(drAjaxBase responseDOM)
    {
       String strXML = "";
       try
       {
         // A new JAXBContext is built on each call; on a JAXBException the empty string is
         // returned.
         JAXBContext jc = JAXBContext.newInstance(drAjaxBase.class);
         Marshaller m = jc.createMarshaller();
         m.setProperty("jaxb.formatted.output", true);
         java.io.StringWriter sw = new java.io.StringWriter();
         m.marshal(responseDOM, sw);
         strXML = sw.toString();
       } catch (JAXBException ex) {
           Logger.getLogger(drCascadeAjaxAction.class.getName()).log(Level.SEVERE, null, ex);
       }
       return strXML;
    }

    public void setResponseData(String xml)
    {
       // Headers are set before the output stream is opened; the identity transform then copies
       // the XML unchanged into the body, and any failure only prints a stack trace.
       getResponse().setContentType("text/xml");  
       getResponse().setHeader("Cache-Control", "no-cache"); 
       try
       {
         javax.xml.transform.TransformerFactory transFactory = javax.xml.transform.TransformerFactory.newInstance();
         javax.xml.transform.Transformer transformer = transFactory.newTransformer();
         OutputStream os = getResponse().getOutputStream();
         Source responseXML = new StreamSource(new StringReader(xml));
         transformer.transform(responseXML, new StreamResult(os));
       }
       catch(Exception ioe)
       {	
         ioe.printStackTrace();
       }
    }

    public DocumentBuilderFactory getDocFactory(){
       // Built once per action instance; if the parser lacks the disallow-doctype feature,
       // XInclude and entity expansion are turned off instead.
       if(docFactory == null){
         docFactory = DocumentBuilderFactory.newInstance();
         // request bodies are untrusted: do not resolve DTDs or external entities
         try {
             docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         } catch (ParserConfigurationException e) {
             docFactory.setXIncludeAware(false);
             docFactory.setExpandEntityReferences(false);
         }
       }
       return docFactory;
    }

    public void setDocFactory(DocumentBuilderFactory docFactory){
        this.docFactory = docFactory;
    }

    public DocumentBuilder getDocBuilder(){
      if(docBuilder == null){
          // A ParserConfigurationException leaves docBuilder null, so the parse in execute then
          // throws.
          try {
              docBuilder = getDocFactory().newDocumentBuilder();
          } catch (ParserConfigurationException e) {
          }
      }
      return docBuilder;
    }

    public void setDocBuilder(DocumentBuilder docBuilder){
        this.docBuilder = docBuilder;
    }

    public String getClassName(){
        return className;
    }

    public void setClassName(String className){
        this.className = className;
    }

    public String getMethodName(){
        return methodName;
    }

    public void setMethodName(String methodName){
        this.methodName = methodName;
    }

    public Object[] getUrlParameters(){
        return urlParameters;
    }

    public void setUrlParameters(Object[] urlParameters){
        this.urlParameters = urlParameters;
    }

    /**
     * Struts calls this through ServletResponseAware before execute, giving setResponseData its
     * target.
     */
    public void setServletResponse(HttpServletResponse hsr)
    {
       response = hsr;
    }

    public HttpServletResponse getResponse()
    {
       return response;
    }
}
