/*
 * STAND-IN: a small replacement for the Connector of the distributed matrix operations library that the
 * workstation links against. That library is not part of this project and no registry serves it.
 * This one computes every operation on this machine through Jama (gov.nist.math:jama); the list of hosts
 * is kept and shown, but not used to spread the work.
 */
package rs.ac.bg.etf.kdp.math;

import java.util.ArrayList;
import java.util.List;

import Jama.LUDecomposition;
import Jama.Matrix;

public class Connector {

	private int port;
	private int characteristics;
	private boolean connected;
	private List<String> hostList = new ArrayList<String>();

	public void setPort(int port) {
		this.port = port;
	}

	public void setCharacteristics(int characteristics) {
		this.characteristics = characteristics;
	}

	public void connect() {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
		hostList.clear();
	}

	public synchronized void addHost(String host, int port) {
		hostList.add(host + ":" + port);
	}

	public synchronized void removeHost(String host, int port) {
		hostList.remove(host + ":" + port);
	}

	public synchronized List<String> getConnecttedHostList() {
		return new ArrayList<String>(hostList);
	}

	/** x for which A·x = b; throws on a singular matrix. */
	public double[] solve(double[][] a, double[] b) {
		return new Matrix(a).solve(new Matrix(b, b.length)).getColumnPackedCopy();
	}

	/** A·b */
	public double[] calculate(double[][] a, double[] b) {
		return new Matrix(a).times(new Matrix(b, b.length)).getColumnPackedCopy();
	}

	/** A with its rows pivoted, in one matrix: U on and above the diagonal, L's multipliers below it. */
	public double[][] getLUDecomposition(double[][] a) {
		LUDecomposition lu = new Matrix(a).lu();
		double[][] result = lu.getU().getArrayCopy();
		double[][] l = lu.getL().getArray();
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < i; j++) {
				result[i][j] = l[i][j];
			}
		}
		return result;
	}

	/** The block-diagonal eigenvalue matrix D. */
	public double[][] getEigenvalueDecomposition(double[][] a) {
		return new Matrix(a).eig().getD().getArray();
	}

	public double[][] getInverseMatrix(double[][] a) {
		return new Matrix(a).inverse().getArray();
	}

	public double getMatrixDeterminant(double[][] a) {
		return new Matrix(a).det();
	}

	@Override
	public String toString() {
		return "Connector [port=" + port + ", characteristics=" + characteristics + ", connected=" + connected
				+ ", hosts=" + getConnecttedHostList() + "]";
	}
}
