/*
 * Appends timestamped records to an XML log file under a logs directory and writes the file with
 * toFile after every record. exceptionToNode turns a message and a throwable, including its whole
 * cause chain, into child nodes. The instance methods store that as a record, either built on the
 * spot or imported from a node built elsewhere, optionally followed by extra lines.
 */
package model;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

import xml.XMLFile;
import xml.XMLNode;

public class Log {

	/**
	 * Each cause adds a Caused by marker, its message if present, and its stack frames to the same
	 * lines node, so the whole chain reads top to bottom as one trace.
	 */
	public static XMLNode exceptionToNode(String message, Throwable throwable, XMLNode exceptionNode) {
		exceptionNode.add("millis", Long.toString(new Date().getTime()));
		exceptionNode.add("type", "exception");
		if( message != null )
			exceptionNode.add("message", message);
		if( throwable != null ){
			exceptionNode.add("class", throwable.getClass().getName());
			exceptionNode.add("exception", throwable.getMessage());
			XMLNode lines = exceptionNode.newNode("lines");
			for(StackTraceElement st : throwable.getStackTrace())
				lines.add("line", st.toString());
			while( throwable.getCause() != null ){
				lines.add("line", "Caused by:");
				throwable = throwable.getCause();
				if( throwable.getMessage() != null)
					lines.add("line", "Message:"+throwable.getMessage());
				for(StackTraceElement st : throwable.getStackTrace())
					lines.add("line", st.toString());
			}
		}
		return exceptionNode;
	}

	private XMLFile log;

	public Log(String name){
		File logs = new File("logs");
		// The result of mkdir is ignored, so an already existing logs directory does not stop
		// construction.
		logs.mkdir();
		log = new XMLFile("logs/"+name+".log", "logs");
	}

	public void info(String message){
		XMLNode info = log.newNode("record");
		info.add("millis", Long.toString(new Date().getTime()));
		info.add("type", "info");
		info.add("message", message);
		log.toFile();
	}

	public void exception(String message, Throwable throwable, LinkedList<String> moreLines){
		XMLNode exception = log.newNode("record");
		exception = exceptionToNode(message, throwable, exception);
		if( moreLines != null ){
			// Extra lines are appended to the "lines" node, created here when no throwable was given.
			XMLNode lines = exception.hasNode("lines") ? exception.getNode("lines") : exception.newNode("lines");
			for(String line : moreLines)
				lines.add("line", line);
		}
		log.toFile();
	}

	public void exception(XMLNode exceptionNode, LinkedList<String> moreLines){
		// When moreLines is given, the imported node must already hold a lines child, as nodes
		// built by exceptionToNode with a throwable do.
		XMLNode exception = log.importNode(exceptionNode.getElement());
		if( moreLines != null ){
			XMLNode lines = exception.getNode("lines");
			for(String line : moreLines)
				lines.add("line", line);
		}
		log.toFile();
	}

}
