package vkc.retriever;

import java.util.LinkedList;

/**
 * Speicherbehaelter fuer die Ergebnisse eines Suchlaufes
 * @see LinkedList
 */
public class VKCRetrievalResultQueue extends LinkedList {

	/**
	 * Sortiertes einfuegen in die Ergebnisqueue, maximale Ergebnisanzahl ist 100
	 * @param   res    VKCRetrievalComparisonResult-Instanz
	 */
	public synchronized int enqAndSort(VKCRetrievalComparisonResult res) {
		// max.Anzahl der Ergebnisse erreicht?
		int index=-1;
		if(this.size() >= 100) {
			VKCRetrievalComparisonResult tempres = 
										  (VKCRetrievalComparisonResult)this.getLast();
			if(res.getResult() > tempres.getResult()) {
				index = insertToList(res);
				this.remove(tempres);
			}
		} else {
			index = insertToList(res);
		}
		return index;
	}

	/**
	 * Einfuegen in die Ergebnisqueue
	 * @param   res    VKCRetrievalComparisonResult-Instanz
	 */
	public synchronized void enq(VKCRetrievalComparisonResult res) {
		addFirst(res);
	}

	/**
	 * Entfernt den zugehoerigen Eintrag aus der Liste.
	 * @return  VKCRetrievalComparisonResult-Instanz aus der Liste.
	 */
	public synchronized VKCRetrievalComparisonResult deq() {
		if((this.size()==0)) return null;
		else return (VKCRetrievalComparisonResult)this.removeLast();
	}

	/**
	 * Liest den Eintrag von der Liste.
	 * @return  VKCRetrievalComparisonResult-Instanz von der Liste.
	 */
	public synchronized VKCRetrievalComparisonResult getBest() {
		if((this.size()==0)) return null;
		else return ((VKCRetrievalComparisonResult)this.getFirst());
	}

	/**
	 * Hier wird die Queue in ein Array von VKCRetrievalComparisonResult-Instanzen
	 * @return      Besagtes Array.
	 */
	public synchronized VKCRetrievalComparisonResult[] makeArray() {
		int size=size();
		VKCRetrievalComparisonResult[] res = new VKCRetrievalComparisonResult[size];
		for(int i=0;i<size;i++) res[i] = (VKCRetrievalComparisonResult)get(i);
		return res;
	}

	/**
	 * Interne Methode zum sortierten einfuegen in Queue
	 * @param   cr    VKCRetrievalComparisonResult
	 * @return  int Index
	 */
	private synchronized int insertToList(VKCRetrievalComparisonResult cr) {
		boolean inserted=false;
		int size=size();
		for(int index=0;index<size;index++) {
			if(inserted) break;
			VKCRetrievalComparisonResult r = (VKCRetrievalComparisonResult)get(index);
			if(cr.getResult() > r.getResult()) {
				add(index,cr);
				inserted=true;
			}
		}
		if(!inserted) { 
			add(cr);
		}
		return indexOf(cr);
	}
	
	/**
	 * Loescht alle Eintraege in der Queue
	 */
	public synchronized void remAll() {
		clear();
	}

}
