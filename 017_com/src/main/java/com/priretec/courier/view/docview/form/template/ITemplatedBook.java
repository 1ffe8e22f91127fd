package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocPageView;

///////////////////////////////////////////////////////////////////////
public interface ITemplatedBook extends ITemplatedPane{
	
	///////////////////////////////////////////////////////////////////////
	public void addPageView(IDocPageView page, Object pos);

}
