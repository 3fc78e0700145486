/*
 * Pairs a Swing tree node with a score and a URL, so RetrievalTree can order siblings by score and
 * open a leaf's URL; the string constructor passes on any MalformedURLException.
 */
package vkc.retriever;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.tree.DefaultMutableTreeNode;

public class RetrievalTreeNode {
	
	private DefaultMutableTreeNode node;
	/**
	 * For host nodes, RetrievalTree raises this to the best result seen.
	 */
	private double value;
	private URL url;

	public RetrievalTreeNode(DefaultMutableTreeNode node, double value, URL url){
		this.node = node;
		this.value = value;
		this.url = url;
	}		
	public RetrievalTreeNode(DefaultMutableTreeNode node, double value, String urlString) throws MalformedURLException {
		this.node = node;
		this.value = value;
		this.url = new URL(urlString);
	}
	
	public double getValue(){
		return value;
	}
	public DefaultMutableTreeNode getNode(){
		return node;
	}
	public void setNode(DefaultMutableTreeNode n){
		node = n;
	}
	public void setValue(double val){
		value = val;
	}
	public URL getURL(){
		return url;
	}
}
