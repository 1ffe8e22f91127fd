/*
 * Moves each document in a collection into a target folder, using a single MoveDoc for all of them
 * and skipping documents already there. A failure on one document goes to the handler as an error,
 * and the remaining documents still move. Only failures outside the per-document step become
 * FailedException.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.process.MoveDoc;

import java.util.Collection;
import java.util.Iterator;

public class MoveCommand extends AbstractCommand
{
	private Collection docs;
	private Folder target;

	public MoveCommand() {
		super("Перемещение документов");
	}


	public Collection getDocs()
	{
		return docs;
	}

	public void setDocs(Collection docs)
	{
		this.docs = docs;
	}

	public Folder getTarget()
	{
		return target;
	}

	public void setTarget(Folder target)
	{
		this.target = target;
	}

	public void execute(CommandResultHandler handler)
	throws FailedException
	{

		try {


			// Null or empty docs return before the target is used.
			if(docs == null || docs.size() == 0)
				return;

			MoveDoc mv = new MoveDoc(target, false);
			Iterator i = docs.iterator();

			while(i.hasNext()) {
				Doc doc = (Doc)i.next();

				// Calls equals on the target, so a null target fails here and surfaces as
				// FailedException.
				if(target.equals(doc.getFolder()))
					continue;

				try {
					mv.execute(doc);
				}
				catch(Exception ex) {
					handler.handleError(ex.toString(), null);
				}
			}

		}
		catch (Exception ex)
		{
			getLogger().warning("Error",ex);
			throw new FailedException(ex);
		}
	}

        public void setProcessListener(IProcessListener processListener) {
        }
}
