/*
 * Matrix operations a job may name; FileUtil resolves command strings to these with valueOf.
 */
package rs.ac.bg.etf.kdp.rs040337.util;

public enum CommandEnum {
	solve, calculate, getLUDecomposition, getEigenvalueDecomposition, 
	getInverseMatrix, getMatrixDeterminant;
}
