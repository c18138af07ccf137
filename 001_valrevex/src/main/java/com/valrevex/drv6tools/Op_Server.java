/*
 * Runs one named server-side operation on a business object id. Each operation builds a fresh
 * drlToolsEnoviaObject from the context, the stored tools key and the request parameter map, then
 * packages the outcome as a Result. Operations.exec constructs this class and picks an operation
 * method by name through reflection, so the operation methods keep the signature (Context, String,
 * String). Exceptions raised inside the try become a Result with code 1 and the exception text.
 * The two command-trigger methods also choose between file, forward, message and refresh results
 * and pass back the helper's list of temp paths.
 */
package com.valrevex.drv6tools;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Op_Server {
	/**
	 * Set at construction and passed to every helper and command call, so one instance serves one
	 * tools key.
	 */
	String drtoolsKey;
	Map<String, String[]> parameterMap;

	public String getDRToolsKey() {return drtoolsKey; }
	public void setDRToolsKey(String key) { drtoolsKey = key; }

	public Map<String, String[]> getParameterMap() {return parameterMap;}
	public void setParameterMap(Map<String, String[]> value) { parameterMap = value; }

	public Op_Server(String drtoolsKey, Map<String, String[]> parameterMap, Object[] params){
		this.drtoolsKey = drtoolsKey;
		this.parameterMap = parameterMap;
	}

	//*************  public Methods  ***************************

	public Result RunAttributeActionTrigger(Context ctx, String id, String object) throws MatrixException {
		// The helper is built outside the try, so a failure in its constructor reaches the caller
		// instead of becoming a code-1 Result.
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			drlToolsEnoviaObject.RunAttributeActionTrigger(id);
			// A default Result means code 0 with type noaction, because the trigger call returns
			// nothing to report.
			r = new Result();
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	public Result RunPolicyActionTrigger(Context ctx, String id, String object) throws MatrixException {
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			drlToolsEnoviaObject.RunPolicyActionTrigger(id);
			r = new Result();
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	public Result RunTypeActionTrigger(Context ctx, String id, String object) throws MatrixException {
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			drlToolsEnoviaObject.RunTypeActionTrigger(id);
			r = new Result();
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	public Result RunDRToolsServerCommandActionTrigger(Context ctx, String id, String object) throws MatrixException {
		Result r = null;

		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		try {
			// The helper's return code is kept and copied into whichever Result is built below.
			int retCode = drlToolsEnoviaObject.RunServerCommandActionTrigger(id, getDRToolsKey(), object);

			// Results are chosen in priority order: a return file first, then a non-empty
			// post-processor URL as a forward with its target frame, and otherwise the return
			// message.
			if (drlToolsEnoviaObject.hasReturnFile())
				r = new Result(drlToolsEnoviaObject.getReturnFile());
			else if (drlToolsEnoviaObject.getPostProcessorURL() != null && !drlToolsEnoviaObject.getPostProcessorURL().isEmpty())
				r = new Result(Result.eResultType.forward,drlToolsEnoviaObject.getPostProcessorURL(),drlToolsEnoviaObject.getPostProcessTargetFrame());
			else {
				r = new Result(drlToolsEnoviaObject.getReturnMessage());
			}

			// Refresh replaces the type chosen above, even file or forward, while the fields that
			// type filled stay set.
			if (drlToolsEnoviaObject.isRefreshRequired())
				r.type = Result.eResultType.refresh;
			// Assigned last because every constructor used above leaves code at its default of 0.
			r.code = retCode;
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}
		finally {
			// Runs on both success and failure, so temp paths the helper recorded are attached
			// even when the command threw and the Result carries code 1.
			if (r != null && drlToolsEnoviaObject != null)
				r.filesAndFoldersForCleanup = drlToolsEnoviaObject.getFilesAndFoldersForCleanup();
		}

		return r;
	}

	public Result deleteCADObject(Context ctx, String id, String object) throws MatrixException {
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			// The helper's Result is returned as is; if it is null, Operations.exec replaces it
			// with an empty Result.
			r = drlToolsEnoviaObject.deleteCADObject(ctx, id, getDRToolsKey(), object);
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	public Result disconnect(Context ctx, String id, String object) throws MatrixException {
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			r = drlToolsEnoviaObject.disconnect(id, getDRToolsKey(), object);
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	public Result connect(Context ctx, String id, String object) throws MatrixException {
		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		Result r = null;
		try {
			r = drlToolsEnoviaObject.connect(id, getDRToolsKey(), object);
		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}

		return r;
	}

	/**
	 * Same shape, routed to the check handler.
	 */
	public Result RunDRToolsServerCommandCheckTrigger(Context ctx, String id, String object) throws MatrixException {

		Result r = null;

		drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(ctx, getDRToolsKey(), getParameterMap());

		try {
			// Only this call differs from RunDRToolsServerCommandActionTrigger. The
			// result-building steps below repeat that method's steps, so a change to one usually
			// needs the same change in the other.
			int retCode = drlToolsEnoviaObject.RunServerCommandCheckTrigger(id, getDRToolsKey(), object);

			if (drlToolsEnoviaObject.hasReturnFile())
				r = new Result(drlToolsEnoviaObject.getReturnFile());
			else if (drlToolsEnoviaObject.getPostProcessorURL() != null && !drlToolsEnoviaObject.getPostProcessorURL().isEmpty())
				r = new Result(Result.eResultType.forward,drlToolsEnoviaObject.getPostProcessorURL(),drlToolsEnoviaObject.getPostProcessTargetFrame());
			else {
				r = new Result(drlToolsEnoviaObject.getReturnMessage());
			}

			if (drlToolsEnoviaObject.isRefreshRequired())
				r.type = Result.eResultType.refresh;

			r.code = retCode;

		} catch (Exception ex) {
			r = new Result(1, ex.toString());
		}
		finally {
			if (r != null && drlToolsEnoviaObject != null)
				r.filesAndFoldersForCleanup = drlToolsEnoviaObject.getFilesAndFoldersForCleanup();
		}

		return r;
	}
}
